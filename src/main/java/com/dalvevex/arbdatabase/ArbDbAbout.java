/*
 * Builds and shows the About dialog from layout arc_about in one constructor call: it fills in the
 * app version and attaches click handlers to the texts and images. Those handlers open web pages,
 * a mail link, a what's-new screen, or a chat with a fixed phone number through openPhoneNum.
 * buttonShare wires the share, rating and social icons of the same dialog. Its agents row opens a
 * second dialog, built by executeMore, with more numbers. Any exception while building either
 * dialog is caught and logged with its own code (DB290 or DB291), and that dialog is then not
 * shown.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;

public class ArbDbAbout {
    /**
     * Holds the dialog built by the constructor; it stays null if creating the ArbDbDialog itself
     * throws.
     */
    public ArbDbDialog dialog;

    /**
     * Creating an instance already shows the dialog, so callers never call show themselves.
     */
    public ArbDbAbout(final Context context) {
        try {
            dialog = new ArbDbDialog(context, R.layout.arc_about, 0, true);
            dialog.gravityTextView(R.id.layoutTexts, false);

            // Version
            TextView textVersion = dialog.findViewById(R.id.textVersion);
            // The shown text is the localized label, then ": ", then the version name that
            // ArbSystem reads from the context.
            textVersion.setText(context.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(context));

            // Web
            final TextView textWeb = dialog.findViewById(R.id.textWeb);
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArbInternet.openURL(context, "http://" + textWeb.getText().toString() + "/");
                }
            });

            // Whats new
            TextView textWhatNew = dialog.findViewById(R.id.textWhatNew);
            textWhatNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the static ArbDbGlobal.activity, which must be set before the
                    // user taps this text.
                    ArbDbGlobal.activity.showNewWhat();
                }
            });

            // Mail
            final TextView textMail = dialog.findViewById(R.id.textEmail);
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the web link, the mail text is passed as it is, so the layout text
                    // must already be in a form that openURL accepts.
                    ArbInternet.openURL(context, textMail.getText().toString());
                }
            });

            // Phones
            TextView textPhone = dialog.findViewById(R.id.textPhone);
            textPhone.setTextAppearance(context, android.R.style.TextAppearance_Large);
            // ARGB literal: the top byte 0xFF makes the color fully opaque.
            textPhone.setTextColor(0xFF3AAA35);
            // The phone text and the phone image next to it both open the same number.
            textPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000001");
                }
            });
            ((ImageView) dialog.findViewById(R.id.imagePhone)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000001");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneSa)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000002");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneMy)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000003");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneJo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000004");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneIq)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000005");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneKu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000006");
                }
            });
            ((TextView) dialog.findViewById(R.id.textPhoneLb)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000007");
                }
            });

            // Button Close
            ((Button) dialog.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Runs before show so the icons already respond when the dialog appears.
            buttonShare(context, dialog);

            dialog.show();
        } catch (Exception ex) {
            // A missing view (null) or a view of the wrong type (cast failure) in the layout lands
            // here; if that happens before show, the dialog never appears.
            ArbDbGlobal.addError("DB290", ex);
        }
    }

    /**
     * Takes any Dialog whose layout has the imageShare, imageReviews, imageYoutube, imageFacebook
     * and layoutAgentsTr views. This method catches nothing, so a missing view throws to the
     * caller; the constructor catches it under DB290.
     */
    public void buttonShare(final Context context, final Dialog dialog) {
        ImageView imageShare = dialog.findViewById(R.id.imageShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArbInternet.shareApp(context);
            }
        });

        ImageView imageReviews = dialog.findViewById(R.id.imageReviews);
        imageReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArbInternet.reatingApp(context);
            }
        });
        // Returning true consumes the long press, so the plain click handler does not also run
        // after it.
        imageReviews.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArbInternet.openURL(context, "http://vendor.example/demo/");
                return true;
            }
        });

        ImageView imageYoutube = dialog.findViewById(R.id.imageYoutube);
        imageYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArbInternet.openURL(context, "http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
            }
        });

        ImageView imageFacebook = dialog.findViewById(R.id.imageFacebook);
        imageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArbInternet.openURL(context, "https://facebook.com/example.page/");
            }
        });

        LinearLayout linearTr = dialog.findViewById(R.id.layoutAgentsTr);
        linearTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and shows a new secondary dialog.
                executeMore(context);
            }
        });
    }

    /**
     * Uses the three-argument ArbDbDialog constructor, without the extra true flag that the main
     * dialog passes.
     */
    public void executeMore(final Context context) {
        try {
            final ArbDbDialog dialogMore = new ArbDbDialog(context, R.layout.arc_about_tr, 0);
            dialogMore.gravityTextView(R.id.layoutTexts, false);

            // Phones
            ((TextView) dialogMore.findViewById(R.id.textPhoneTr1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000008");
                }
            });
            ((TextView) dialogMore.findViewById(R.id.textPhoneTr2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneNum(context, "000000000009");
                }
            });

            // Button Close
            ((Button) dialogMore.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only this secondary dialog; the About dialog under it stays open.
                    dialogMore.dismiss();
                }
            });

            dialogMore.show();
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB291", ex);
        }
    }

    /**
     * Static, so it needs no About instance, and it only forwards the number to
     * ArbInternet.openWhatsApp.
     */
    public static void openPhoneNum(final Context context, final String phone) {
        ArbInternet.openWhatsApp(context, phone);
    }
}
