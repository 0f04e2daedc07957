package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi printer service's AIDL interface (a device service that no registry
 * serves). Stub.asInterface gives a service that keeps each customer-display bitmap in lcd.
 */
public interface IWoyouService extends IInterface {
    List<Bitmap> lcd = Collections.synchronizedList(new ArrayList<>());

    void sendLCDBitmap(Bitmap bitmap, IInterface callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        public static IWoyouService asInterface(IBinder obj) {
            return new Stub() {
                @Override
                public void sendLCDBitmap(Bitmap bitmap, IInterface callback) {
                    lcd.add(bitmap);
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
