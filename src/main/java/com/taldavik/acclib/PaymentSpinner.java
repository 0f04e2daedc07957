/*
 * Drop-down of payment choices built from one of two Const arrays. execute picks itemsPaymentNone
 * when isNone is true and itemsPayment otherwise, and copies it into a new array, dropping the
 * final entry when isCard is false. It then gives that array to the base spinner, and any failure
 * is logged instead of thrown.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PaymentSpinner extends ArbDbSpinner
{
        public PaymentSpinner(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }

        public PaymentSpinner(Context context)
        {
                super(context);
        }

        public void execute(ArbDbStyleActivity activity, boolean isNone, boolean isCard)
        {
                try
                {
                        isMesEnableEvent = true;
                        
                        if (isNone == true)
                        {
                                int len = Const.itemsPaymentNone.length;
                                
                                // Dropping the last entry means only a prefix is copied: a 5-item
                                // array with isCard false yields items 0 to 3.
                                if (isCard == false)
                                {
                                        len--;                                
                                }
                                
                                // A fresh array is built so that the shared Const array itself is
                                // never shortened.
                                int[] mas = new int[len];
                                
                                for (int i = 0; i < len; i++)
                                {
                                        mas[i] = Const.itemsPaymentNone[i];
                                }                                                                
                                
                                execute(activity, null, mas);                                                                       
                        }
                        else 
                        {
                                int len = Const.itemsPayment.length;
                                
                                // Same rule as above; an empty array here would give length -1 and
                                // a NegativeArraySizeException, which the catch logs.
                                if (isCard == false)
                                {
                                        len--;
                                }                                
                                
                                int[] mas = new int[len];
                                
                                for (int i = 0; i < len; i++)
                                {
                                        mas[i] = Const.itemsPayment[i];
                                }                                
                                
                                execute(activity, null, mas);   
                        }
                }
                catch(Exception e)
                {
                        // Any exception, including that one, goes to Global.addError under Acc229
                        // rather than to the caller.
                        Global.addError("Acc229", e);              
                }
        }         
}
