/*
 * Configures a search field over the Materials table and decides which card and report screens it
 * can open. execute fills the inherited query settings from global settings, the current
 * priceField and the user's group rights, and starts the base search on the sync connection as its
 * last step, so priceField should be set before execute. When setOnGetStoreGUID has supplied a
 * callback that returns a store, getSearchSQL replaces the base query with one that adds that
 * store's stock. The open and caption overrides gate each screen on app mode, view rights and
 * isPOS.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.taldavik.accapp.ArticleMovementReport;
import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.MaterialsInventoryReport;
import com.taldavik.accapp.MaterialsPosReport;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsEdit extends ArbDbSearchEdit
{    
        public MaterialsEdit(Context context)
        {
                super(context);
        }

        public MaterialsEdit(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
        }

        public MaterialsEdit(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
        
        public interface OnSetGuid
        {                    
                void onFocusChange(View view, boolean hasFocus);
        }
        
        public void setOnSetGuid(OnFocusChangeListener f)
        {
                
        }
        
        /**
         * Read at call time by openReport3 and getReport3Text; while it is false, report 3 is
         * withheld, giving a null class and an empty caption.
         */
        public boolean isPOS = false;
        
        public void execute(ArbDbStyleActivity activity)
        {
                // Every field assigned here is an inherited setting read by the base execute call
                // at the end of this method, so new settings must go above that call.
                tableName = "Materials";
                
                nameField = Global.getFieldName();
                latinNameField = Global.getFieldLatinName();
                
                searchField1 = "Barcode";
                searchField2 = "Barcode2";
                searchField3 = "Barcode3";
                searchField4 = "Barcode4";
                searchField5 = "Barcode5";

                // The Qty column becomes the first extra value only when automatic warehouse
                // handling is on; otherwise the slot is set to the empty string.
                if (Setting.isMatWarehouseAuto == false)
                {
                        additionField1 = "";
                }
                else
                {
                        additionField1 = "Qty";
                }
                                
                // The default PriceNull and the value Last give no second extra value; any other
                // priceField is taken as a column name and copied into additionField2.
                if (priceField.equals("PriceNull") || priceField.equals("Last"))
                {
                        additionField2 = "";
                }
                else
                {
                        additionField2 = priceField;
                }
                                
                orderField = "Ord";
                
                isShowCode = Setting.isShowCode; 

                // The base filter lists only rows with IsView=1; later conditions are appended to
                // it with and.
                whereField = "(IsView=1)";
                
                // Applies only to non-admin users who have isShowAccountOnly set and a group GUID
                // other than the all-zero one; such users see materials in their own group or in a
                // direct child group, one level deep through ParentGUID.
                if (User.customize.isShowAccountOnly && User.isAdmin == false && ArbDbUser.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                        whereField += " and ";
                        whereField += " (GroupGUID = '" + ArbDbUser.customize.groupGUID + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + ArbDbUser.customize.groupGUID + "'))";
                        
                        setColorUsers();                        
                }       
                                
                // Must stay after all the field assignments above, since it starts the base search
                // with them on Global.conSync().
                execute(activity, Global.conSync(), 0);                             
        }
        
        /**
         * Name of the price column shown as the second extra value, PriceNull by default; execute
         * and getSearchSQL read it at call time.
         */
        public String priceField = "PriceNull";
        
        /**
         * Changes the price column after execute and updates additionField2 at once: "0" and Last
         * clear the second extra value, and any other string becomes the column name.
         */
        public void changePriceField(String field)
        {
                priceField = field;
                
                if (priceField.equals("0") || priceField.equals("Last"))
                {
                        additionField2 = "";
                }
                else
                {
                        additionField2 = priceField;
                }                
        }
        
        @Override
        public Class<?> openCard()
        {               
                // The card is offered only outside sync mode and Distribution mode, and only when
                // the user may view card_materials; each failed check returns null.
                if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                {
                        return null;
                }
                
                if (ArbDbUser.isView("card_materials") == false)
                {
                        return null;
                }                
                
                return CardMaterials.class;
        }
                
        @Override
        public Class<?> openReport()
        {
                // The movement report needs Account, Business1 or Admin1 mode plus the
                // article_movement_report view right; otherwise the method returns null.
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
                {
                        return null;
                }
                                
                if (ArbDbUser.isView("article_movement_report") == false)
                {
                        return null;
                }
                
                return ArticleMovementReport.class;
        }        
        
        @Override
        public Class<?> openReport2()
        {
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
                {
                        return null;
                }
                                
                if (ArbDbUser.isView("materials_inventory_report") == false)
                {
                        return null;
                }
                
                return MaterialsInventoryReport.class;
        }        

        @Override
        public Class<?> openReport3()
        {
                // Report 3 also allows POS mode, but it additionally requires isPOS and the
                // materials_report right.
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)
                {
                        return null;
                }
                        
                if (isPOS == false)
                {
                        return null;
                }        
                                
                if (ArbDbUser.isView("materials_report") == false)
                {
                        return null;
                }
                
                return MaterialsPosReport.class;
        }        

        
        @Override
        public String getCardText()
        {
                return Global.getLang(R.string.card_materials);            
        }
        
        @Override
        public String getReportText()
        {
                return Global.getLang(R.string.article_movement_report);            
        }

        @Override
        public String getReport2Text()
        {
                return Global.getLang(R.string.materials_inventory_report);            
        }

        @Override
        public String getReport3Text()
        {
                if (isPOS == false)
                {
                        return "";
                }                   
                                
                return Global.getLang(R.string.materials_report);            
        }
        
        public ArbDbBoxAdapter getBoxAdapter(Dialog form, ArbDbSQL con, String SQL)
        {
                MaterialsAdapter adapter = new MaterialsAdapter();

                adapter.execute(null, form, con, SQL, isShowCode, "", nameField, -1, Setting.isShowImageCard);

                return adapter;
        }
                             
        public String getSearchSQL(String newSearchText)
        {
                String storeGUID = "00000000-0000-0000-0000-000000000000";
        
                if (mOnGetStoreGUID != null)
                {                
                        storeGUID = mOnGetStoreGUID.onGetStoreGUID();                        
                }
                        
                // With no callback, or with a callback that returns the all-zero GUID, the base
                // class's search SQL is used unchanged.
                if (storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                        return super.getSearchSQL(newSearchText);
                }        
                 
                String sql = " Select Materials.GUID , Code, Number, Ord, ";

                
                // Same PriceNull/Last rule as in execute: only a real column name adds the
                // Addition2 column.
                if (priceField.equals("PriceNull") || priceField.equals("Last"))
                {
                
                }
                else
                {
                        sql += priceField + " as Addition2, ";
                }
                
                // Stock is the sum of both store tables' Qty for this material, with Coalesce
                // turning a missing row into 0; for example, 5 in StoresInventory and no StoresPos
                // row gives Addition1 = 5.
                sql += " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Addition1 ,";
                                                                                     
                
                sql += " Materials.Name, Materials.LatinName From Materials "; 
                 
                // Putting the store filter inside the left join's ON clause keeps materials that
                // have no stock row for this store, so they still appear with quantity 0.
                sql += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGUID + "')";

                sql += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGUID + "')";
                
                return sql;                
        }
                
        public interface OnGetStoreGUID
        {                    
                String onGetStoreGUID();
        }
        
        public OnGetStoreGUID mOnGetStoreGUID;
        
        public void setOnGetStoreGUID(OnGetStoreGUID onGetStoreGUID)
        {
                mOnGetStoreGUID = onGetStoreGUID;
        }
}
