/*
 * Groups the shared enums and small data holders that describe printer settings and print jobs,
 * plus a mapping from stored integers to connection types.
 */
package com.dalvevex.arbprintgeneral;

import android.graphics.Bitmap;

@SuppressWarnings("unused")
public class ArbPrinterClass
{
    public ArbPrinterClass() { }

    public enum TAlignment
    {
        None,Left,Center,Right
    }

    public enum PrinterCompany
    {
        General,Golden,Epson,Bixolon
    }

    public enum TypeConnection
    {
        Bluetooth,Network,USB
    }

    public static TypeConnection getTypeConnection(int type)
    {
        // Example: 2 gives USB, 1 gives Network, and any other value, including 0 or a negative
        // number, gives Bluetooth.
        if(type==2)
            return TypeConnection.USB;
        else if(type==1)
            return TypeConnection.Network;
        else
            return TypeConnection.Bluetooth;
    }

    public enum TypePrintText
    {  Left, Center, Right,MatLeft,MatRight }

    public static class PrintText
    {
        public String title="";
        public String name="";
        public TypePrintText type=TypePrintText.Left;
        public boolean isLine=false;
        public boolean isBig=false;
        public boolean isEnter=false;
    }

    public static class TPrintBill
    {
        public Bitmap bill;
        public boolean isPrint,isOpenDrawer;

        /**
         * A new bill is always marked for printing; only the drawer flag comes from the caller.
         */
        public TPrintBill(Bitmap bitmap,boolean openDrawer)
        {
            bill=bitmap;
            isPrint=true;
            isOpenDrawer=openDrawer;
        }
    }

}
