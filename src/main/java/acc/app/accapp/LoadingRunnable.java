/*
 * Shows a loading wait dialog on the given screen, then starts a LoadingThread that receives this
 * runnable with its screen and text.
 */
package acc.app.accapp;

import com.taldavik.account.R;

public final class LoadingRunnable implements Runnable
{
	public final PosTouchBase acc;
	public final String text;

	public LoadingRunnable(PosTouchBase acc, String text)
	{
		this.acc = acc;
		this.text = text;
	}

	@Override
	public void run()
	{
		acc.showWaitDialog(null, R.string.loading_please_wait, true);

		LoadingThread thread = new LoadingThread(this);
		thread.start();
	}
}
