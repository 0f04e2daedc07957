/*
 * A spinner that fills an ArbDbSpinnerAdapter from parallel arrays and returns the guid, code,
 * name or hold of the selected row. Selection events go to one OnSetSpinner listener.
 * setIndexNotEvent clears isEnableEvent so the next selection event is swallowed, and a 300 ms
 * timer turns events back on if none arrives.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dalvevex.arbstandard.ArbCompatSpinner;

public class ArbDbSpinner extends ArbCompatSpinner{

	public OnSetSpinner mOnSetSpinner;
	private boolean isEnableEvent = true;
	public boolean isMesEnableEvent = false;
	public ArbDbSpinnerAdapter adapter;
	    
	public ArbDbSpinner(Context context){
		super(context);
	}
    
    public ArbDbSpinner(Context context, AttributeSet attrs){
          super(context, attrs);
    }

	/**
	 * One overload passes names as resource ids (int[]), another as strings, and this one with
	 * hold values too. Any failure is swallowed and leaves the spinner as it was.
	 */
	public void execute(ArbDbStyleActivity activity,  String[] GUID, int[] Name){
		try{
		adapter=new ArbDbSpinnerAdapter(activity, GUID, Name,null,null);
		this.setAdapter(adapter);
		setSpinnerListener();
		}catch(Exception err){
		}
	}
	public void execute(ArbDbStyleActivity activity,  String[] GUID, String[] Name){
		try{
		adapter=new ArbDbSpinnerAdapter(activity, GUID, null,Name,null);
		this.setAdapter(adapter);
		setSpinnerListener();
		}catch(Exception err){
		}
	}

	public void execute(ArbDbStyleActivity activity,  String[] GUID){
		// The one array serves as guid, name and hold for every row.
		execute(activity,GUID,GUID,GUID);
	}
    
	public void execute(ArbDbStyleActivity activity,  String[] GUID, String[] Name, String[] hold){
		try{
		adapter=new ArbDbSpinnerAdapter(activity, GUID, null,Name,hold);
		this.setAdapter(adapter);
		setSpinnerListener();
		}catch(Exception err){
		}
	}

	private void setSpinnerListener(){
		this.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				try{
					//Enable Event
					if (restartEnableEventFalse(0)) return;
					//null
					if (mOnSetSpinner != null) mOnSetSpinner.onSetSpinner(position);
				}catch(Exception err){
					ArbDbGlobal.addError("DB111", err);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0){
			}
		});
	}

	public int getIndex(){
		try{
			return this.getSelectedItemPosition();
		}catch(Exception err){
			return -1;
		}   
    }
      
	public String getGUID(){
		try{
			int insVal = this.getSelectedItemPosition();
			// With nothing selected the position is -1, so the row lookup throws and "" is
			// returned; the same holds when no adapter was set. The other getters work the same
			// way.
			return adapter.row[insVal].guid;
		}catch(Exception err){
			return "";
		}   
    }
	
	public String getCode(){
		try{
			int insVal = this.getSelectedItemPosition();
			return adapter.row[insVal].code;
		}catch(Exception err){
			return "";
		}   
    }
	public String getName(){
		try{
			int insVal = this.getSelectedItemPosition();
			return adapter.row[insVal].name;
		}catch(Exception err){
			return "";
		}   
    }

	public String getHold(){
		try{
			int insVal = this.getSelectedItemPosition();
			return adapter.row[insVal].hold;
		}catch(Exception err){
			return "";
		}
	}

	public void setIndex(int Index){
		try{
			//Enable Event
			restartEnableEventFalse(1);
			this.setSelection(Index);
		}catch(Exception err){
		}
	}

	public void setIndexNotEvent(int Index){
		try{
			//Disable Event
			setEnableEventFalse();
			this.setSelection(Index);
		}catch(Exception err){
		}
	}
	
	/**
	 * Selects the first row whose guid matches through setIndex, so the listener fires. It returns
	 * false when nothing matches or there is no adapter.
	 */
	public boolean setGUID(String GUID){
		try{
			for(int i = 0; i < adapter.row.length; i++){
				String valVal = adapter.row[i].guid;
				if (valVal.equals(GUID)){
					this.setIndex(i);
					return true;
				}
			}
		}catch(Exception err){
		}   
		return false;
    }
    
	/**
	 * Works like setGUID but matches on name and gives no result.
	 */
	public void setName(String name){
		try{
			for(int i = 0; i < adapter.row.length; i++){
				String valVal = adapter.row[i].name;
				if (valVal.equals(name)){
					this.setIndex(i);
					return;
				}
			}
		}catch(Exception err){
		}   
    }
    
    
	// OnSetSpinner
	public interface OnSetSpinner{
		public void onSetSpinner(int position);
	}

	public void setOnSetSpinner(OnSetSpinner temp){
		mOnSetSpinner = temp;
	}
    
	//-----------------------------------------------------------------------------
	// Value Event String
	//-----------------------------------------------------------------------------
	
	private boolean restartEnableEventFalse(int id){
		if(isEnableEvent) return false;
		isEnableEvent = true;
		if (isMesEnableEvent) ArbDbGlobal.addMes("isEnableEventSpinner: True" + Integer.toString(id));
		return true;
	}
    
	private void setEnableEventFalse(){
		try{
			if (!isEnableEvent) return;
			isEnableEvent = false;
			if (isMesEnableEvent) ArbDbGlobal.addMes("isEnableEventSpinner: False1");
			//setDelay
			new Handler().postDelayed(new Runnable(){
				//run
				public void run(){
					restartEnableEventFalse(2);
				}
			}, 300);
		}catch(Exception err){
		}   
    }
    
  
	
}
