/*
 * Shows a gallery of print-form thumbnails for one report type and copies the chosen form to a
 * report file. onCreate takes the names from a raw resource chosen by the typeReport extra, keeps
 * those matching the document language and paper size, and adds one clickable image per name,
 * loaded from the assets view folder. Clicking an image copies the matching file from the assets
 * reports folder to the path given by the fileReport extra and closes the screen. The asset
 * listing is cached in assetFiles and shared by both image loaders.
 */
package acc.app.accapp;

import core.AppGlobals;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.AppSettings2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class StylePrint extends BaseActivity {
	public String reportFile = "";
	public boolean isLatin = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.style_print);

		try {
			//get types
			String fileReport = this.getExtrasStr("typeReport");
			// Destination path the chosen form is copied to; it is also shown in the title.
			reportFile = this.getExtrasStr("fileReport");
			isLatin = this.getExtrasBool("isLatin");

			setLayoutColorAndLang();
			ArbGlobal.addMes("TypeReport: " + fileReport);

			boolean isA4 = AppContext.isPaperA4();
			
			//set menu
			ImageView menuImage = (ImageView) findViewById(R.id.imageMenu);
			menuImage.setOnClickListener(new BaseActivity.MenuClickListener());
			
			//set title
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

			//get images or file in assets
			int idReport = ArbFile.getRawID(this, "print_" + fileReport.toLowerCase());
			
			ViewGroup styleLayout = (LinearLayout) findViewById(R.id.layoutStyle);

			String[] fileNames = ArbFile.getFileArray(this, idReport);

			//set title text
			textTitle.setText(getLang(R.string.form) + " / " + reportFile);

			//select files by language option
			String[] fileNames2 = new String[0];
			// Language filter: setting 1 keeps only names carrying the ar variant, and any other
			// value keeps only names without it. Each filter counts matches first, then sizes the
			// array and fills it; the index starts at -1 because it is incremented before use.
			// With no matches the array stays empty and no images are shown.
			int k = AppSettings2.getDocumentLang(isLatin);
			
			if (k == 1) {
				int cnt2 = 0;
				for(int i=0; i < fileNames.length; i++) {
					if (isVariantFile(fileNames[i], "ar")) {
						cnt2++;
					}
				}
				if (cnt2 != 0) {
					fileNames2 = new String[cnt2];
					cnt2 = -1;
					for(int i=0; i < fileNames.length; i++) {
						if (isVariantFile(fileNames[i], "ar")) {
							cnt2++;
							fileNames2[cnt2] = fileNames[i];
						}
					}
				}
			} else {
				int cnt2 = 0;
				for(int i=0; i < fileNames.length; i++) {
					if (!isVariantFile(fileNames[i], "ar")) {
						cnt2++;
					}
				}
				if (cnt2 != 0) {
					fileNames2 = new String[cnt2];
					cnt2 = -1;
					for(int i=0; i < fileNames.length; i++) {
						if (!isVariantFile(fileNames[i], "ar")) {
							cnt2++;
							fileNames2[cnt2] = fileNames[i];
						}
					}
				}
			}
			
			//now select files by isA4
			String[] fileNames3 = new String[0];
			// Paper filter applied to the language result: A4 keeps names with the a4 variant, and
			// other paper sizes keep the rest.
			if (isA4) {
				int cnt3 = 0;
				for(int i=0; i < fileNames2.length; i++) {
					if (isVariantFile(fileNames2[i], "a4")) {
						cnt3++;
					}
				}
				if (cnt3 != 0) {
					fileNames3 = new String[cnt3];
					cnt3 = -1;
					for(int i=0; i < fileNames2.length; i++) {
						if (isVariantFile(fileNames2[i], "a4")) {
							cnt3++;
							fileNames3[cnt3] = fileNames2[i];
						}
					}
				}
			} else {
				int cnt3 = 0;
				for(int i=0; i < fileNames2.length; i++) {
					if (!isVariantFile(fileNames2[i], "a4")) {
						cnt3++;
					}
				}
				if (cnt3 != 0) {
					fileNames3 = new String[cnt3];
					cnt3 = -1;
					for(int i=0; i < fileNames2.length; i++) {
						if (!isVariantFile(fileNames2[i], "a4")) {
							cnt3++;
							fileNames3[cnt3] = fileNames2[i];
						}
					}
				}
			}
			
			// Each image keeps its form name as its tag for OpenReportListener. A name without a
			// view/<name>.jpg asset gets a null bitmap, so its image is empty but still clickable.
			for(int i=0; i < fileNames3.length; i++) {
				ArbGlobal.addMes(fileNames3[i]);
				final ImageView image = new ImageView(this);
			
				image.setImageBitmap(
						loadImage(
								fileNames3[i]));
			
				image.setPadding(10, 0, 10, 0);
				image.setLayoutParams(new ViewGroup.LayoutParams(
			    		ViewGroup.LayoutParams.WRAP_CONTENT, 
			    		ViewGroup.LayoutParams.FILL_PARENT));
				image.setAdjustViewBounds(true);
				image.setTag(fileNames3[i]);
				image.setOnClickListener(new OpenReportListener());
				styleLayout.addView(image);
			}

			findViewById(R.id.layoutRefresh).setVisibility(View.GONE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc707", e);
		}
	}

	//true when the file name holds the given variant as "_variant." , "_variant_" or ends with "_variant"
	public static boolean isVariantFile(String fileName, String variant) {
		// indexOf must be above 0, so a match at the very start of the name does not count.
		if (fileName.indexOf("_" + variant + ".") > 0) {
			return true;
		}
		if (fileName.indexOf("_" + variant + "_") > 0) {
			return true;
		}
		// Compares the first occurrence of _variant with length minus 3, which fits two-letter
		// variants like those passed here. In bill_a4, length 7, _a4 sits at index 4, so it
		// matches.
		return fileName.indexOf("_".concat(variant)) == fileName.length() - 3;
	}

	public String[] assetFiles = null;

	/**
	 * Looks up the name plus .jpg case-insensitively in the cached view listing and returns null
	 * if it is absent. If the listing cannot be read, assetFiles stays null, the length access
	 * throws, the error is logged and null is returned.
	 */
	public final Bitmap loadImage(String fileName) {
		try {
			String fileExt = fileName + ".jpg";
			boolean finded = false;
			try {
				// The listing is read once per activity and reused by loadAssetImage.
				if (assetFiles == null) {
					try {
						AssetManager am = AppGlobals.context.getAssets();
						assetFiles = am.list("view");
					}
	
					catch (Exception e) {
						ArbGlobal.addError("Acc1094", e);
					}
				}
				int cnt = 0;
				while ((cnt < assetFiles.length) && (!finded)) {
					if (assetFiles[cnt].toLowerCase().equals(fileExt.toLowerCase())) {
						finded = true;
					}
					cnt++;
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1094", e);
			}

			if (finded) {
				return loadAssetImage(fileName + ".jpg");
			} else {
				return null;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1094", e);
		}
		return null;
	}

	/**
	 * Matches case-insensitively but opens the asset under its listed spelling. The stream is
	 * closed after decoding, and null is returned when nothing matches.
	 */
	public final Bitmap loadAssetImage(String assetImage) {
		try {
			if (assetFiles == null) {
				try {
					AssetManager am = AppGlobals.context.getAssets();
					assetFiles = am.list("view");
				}

				catch (Exception e) {
					ArbGlobal.addError("Acc1094", e);
				}
			}
			int cnt = 0;
			while (cnt < assetFiles.length) {
				if (assetFiles[cnt].toLowerCase().equals(assetImage.toLowerCase())) {
					InputStream is = AppGlobals.context.getAssets().open("view/" + assetFiles[cnt]);
					try {
						return BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} else {
					cnt++;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1094", e);
		}
		return null;
	}

	/**
	 * Copies reports/<tag>.rpg from the assets to reportFile and closes the screen. If the copy
	 * throws, the error is logged and the screen stays open.
	 */
	public final class OpenReportListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				String imageName = (String) v.getTag();

				//copy the selected report asset to the report file
				BackupStorage.saveStreamToFile(
						AppContext.context.getAssets().open("reports/" + imageName + ".rpg"),
						reportFile);
				
				finish();
			} catch (Exception e) {
				ArbGlobal.addError("Acc769", e);
			}
		}
	}

}
