package com.velnovel.android.da.service.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.contracts.Engine;

public class MdmBroadcastReceiver extends BroadcastReceiver {

    Engine dispatcher = null;
    
    // Runs on the main thread; the intent is handed over to the engine.
	@Override
	public void onReceive(Context context, Intent intent) {

 	   new StringBuilder("Received intent: ").append(intent.getAction());
 	   
 	   if (!DataAssistantService.isRunning()) {
  		   DataAssistantService.start(context);
  	   }
 	   
 	   // Checked again after the start attempt: if the service is still not reported running, the
 	   // intent is dropped, not queued.
 	   if (DataAssistantService.isRunning()) {
 		   // find engine or whoever expecting this intent
 		   if (this.dispatcher == null) {
	 		   // The engine is looked up once and then kept on this receiver instance.
	 		   this.dispatcher = MobileDataEngine.getInstance();
 		   }
 		   this.dispatcher.handleIntent(intent);
	   }	   

	}
}
