/*
 * Looks for a server on the local network by opening TCP connections to a port. getAutoIP first
 * tries the configured server address. It then scans three widening ranges of host numbers that
 * share the device's own address prefix and returns the first address that accepts a connection,
 * or an empty string. Each probe reports its candidate through OnSetServer before connecting, and
 * another thread can set isStop to end the scan between probes.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbAutoIP {

	private int port = 2525;
	public boolean isStop = false;
	
	public ArbAutoIP(int port) {
		this.port = port;
		isStop = false;
	}

	@SuppressWarnings("finally")
	private String getIPSearach() {
		String result = "192.168.2.";
		try {

			String local = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
			if (local.indexOf(".") > 0) {
				String A = local;
				while (A.indexOf(".") >= 0) {
					A = A.substring(A.indexOf(".") + 1, A.length());
				}
				result = local.substring(0, local.length() - A.length());

			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB077", e);
		} finally {
			return result;
		}

	}

	@SuppressWarnings("finally")
	private int getIPStart(int c) {
		int result = 0;
		try {

			String local = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
			if (local.indexOf(".") > 0) {
				String A = local;
				while (A.indexOf(".") >= 0) {
					A = A.substring(A.indexOf(".") + 1, A.length());
				}

				result = ArbConvert.StrToInt(A) - c;
				if ( result <= 0 ) {
					result = 0;
				}
				
			}

		} catch (Exception e) {
			result = 1;
			ArbDbGlobal.addError("DB047", e);
		} finally {
			return result;
		}

	}

	@SuppressWarnings("finally")
	private boolean checkSocket(String ip, int time) {
		boolean result = false;
		try {
			setServer(ip);

			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), time);
			socket.close();

			result = true;
		} catch (Exception e) {
		} finally {
			return result;
		}
	}

	@SuppressWarnings("finally")
	public String getAutoIP() {

		String result = "";
		try {

			if ( !ArbDbSetting.serverDB.equals("") ) {
				if ( checkSocket(ArbDbSetting.serverDB, 1000) ) {
					ArbDbGlobal.addMes("SettingIP: " + ArbDbSetting.serverDB);
					return result = ArbDbSetting.serverDB;
				}
			}

			Thread.sleep(1);
			String ipSearch = getIPSearach();
			
			// The first range covers 50 hosts starting 25 below the device, with a 100 ms timeout.
			// The second covers 100 hosts from 50 below, with 150 ms.
			int x = getIPStart(25);
			
			Thread.sleep(1000);
			for (int i = 1; i <= 50; i++) {
				String ip = ipSearch + Integer.toString(x + i);
				if (checkSocket(ip, 100) ) {
					return result = ip;
				}
				// isStop is read only after a failed probe, so a stop request takes effect within
				// one timeout.
				if (isStop) {
					return "";
				}
				Thread.sleep(100);
			}

			Thread.sleep(1000);
			int y = getIPStart(50);
			
			for (int i = 1; i <= 100; i++) {
				String ip = ipSearch + Integer.toString(y + i);
				if (checkSocket(ip, 150) ) {
					return result = ip;
				}
				if (isStop) {
					return "";
				}
				Thread.sleep(50);
			}
			
			Thread.sleep(1000);
			// For any last number up to 255 this start is 0, so the final range probes 1 to 255
			// with a 200 ms timeout.
			int z = getIPStart(255);
			
			for (int i = 1; i <= 255; i++) {
				String ip = ipSearch + Integer.toString(z + i);
				if (checkSocket(ip, 200) ) {
					return result = ip;
				}
				if (isStop) {
					return "";
				}
				Thread.sleep(10);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB012", e);
		} finally {
			return result;
		}
	}


	public interface OnSetServer {
		void onSetServer(String s);
	}

	public OnSetServer mOnSetServer;

	public void setOnSetServer(OnSetServer onSetServer) {
		mOnSetServer = onSetServer;
	}

	public void setServer(String s) {
		try {
			if (mOnSetServer != null) {
				mOnSetServer.onSetServer(s);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB195", e);
		}

	}

}
