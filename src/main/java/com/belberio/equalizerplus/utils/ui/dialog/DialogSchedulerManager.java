/*
 * A lazily created singleton that queues dialog parameters and shows their dialogs one at a time.
 * register adds params, ignoring any already queued by equals, sorts the queue and tries to
 * display. displayNextDialog pops entries, builds each through DialogFactory and stops at the
 * first non-null dialog, passing itself as the listener. onDismiss clears the current dialog and,
 * when asked, shows the next. Nothing is shown until updateContext has set a context.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class DialogSchedulerManager implements IDialogSchedulerListener {

	private static DialogSchedulerManager instance = null;
	
	private Context context = null;
	
	private LinkedList<IDialogParams> list = new LinkedList<IDialogParams>();
	private IDialog dialogCurrentlyDisplayed;
	private boolean isDisplayingDialog;
	
	//Order for display
	private static String[] scheduling = new String[]{"RatingsDialog"};
	
	private DialogSchedulerManager(){}
	
	public static boolean hasInstance(){
		return (instance != null);
	}
	
	public static DialogSchedulerManager getInstance(){
		if(instance == null)
			instance = new DialogSchedulerManager();
		return instance;
	}
	
	/**
	 * Only clears the static reference; the next getInstance creates a fresh manager with an empty
	 * queue.
	 */
	public void release(){
		instance = null;
	}
	
	public void updateContext(Context context){
		this.context = context;
	}
	
	/**
	 * Orders params by where their id sits in scheduling. Ids that are not listed get index 0, the
	 * same as the first entry. Collections.sort is stable, so equal entries keep their
	 * registration order.
	 */
	class DialogCompartor implements Comparator<IDialogParams>{

		@Override
		public int compare(IDialogParams lhs, IDialogParams rhs) {
			String idLhs = lhs.getId();
			String idRhs = rhs.getId();
			
			Integer indexLhs = 0;
			Integer indexRhs = 0;
			
			for(int i = 0, length = scheduling.length; i < length; i++){
				String schedule = scheduling[i];
				
				if(schedule.equals(idLhs)){
					indexLhs = i;
				}
				if(schedule.equals(idRhs)){
					indexRhs = i;
				}
			}
			
			return indexLhs.compareTo(indexRhs);
		}
		
	}
	
	private void displayNextDialog(){
		
		if(!isDisplayingDialog && context != null){
			// Entries that the factory turns into null are dropped, and the loop moves on to the
			// next one.
			while(!isDisplayingDialog && list.size() > 0){
				IDialogParams dialogParams = list.removeFirst();
				dialogCurrentlyDisplayed = DialogFactory.createDialog(context, dialogParams);
				if(dialogCurrentlyDisplayed != null){
					isDisplayingDialog = true;
					dialogCurrentlyDisplayed.show(this);
				}
			}
		}
	}
	
	
	@Override
	public void onShow(String dialogId) {}


	@Override
	public void onDismiss(String dialogId, boolean hasToShowNext) {
		dialogCurrentlyDisplayed = null;
		isDisplayingDialog = false;
		// When false, the queue is kept, but nothing further shows until the next register call.
		if(hasToShowNext){
			displayNextDialog();
		}
	}

	@Override
	public void register(IDialogParams dialog) {
		if(!list.contains(dialog))
			list.addLast(dialog);
		
		//Sort register dialog
		Collections.sort(list, new DialogCompartor());
		
		displayNextDialog();
	
	}

	@Override
	public void unregister(IDialogParams dialog) {
		list.remove(dialog);
	}

}
