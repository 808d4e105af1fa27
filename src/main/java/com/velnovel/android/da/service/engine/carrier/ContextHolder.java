package com.velnovel.android.da.service.engine.carrier;

import android.content.Context;

import com.velnovel.android.da.service.engine.contracts.EngineContext;

/**
 * Statically stores a reference to the global {@link EngineContext}.
 * <br/><br/>
 * The reference is stored statically in {@link #engine} and its
 * {@link Context} is made available through {@link #getContext()}. 
 *
 */
public class ContextHolder 
{
	/**
	 * A reference to the global {@link EngineContext}.
	 */
	public static EngineContext engine;

	/**
	 * Constructs a new holder for the {@link EngineContext}.
	 * 
	 * @param engine
	 *  		{@link EngineContext}	    
	 */
	public ContextHolder(EngineContext engine)
	{
		// Every construction replaces the shared reference for all callers.
		ContextHolder.engine = engine;
	}
	
	/**
	 * Retrieves the static instance of {@link EngineContext}
	 * and gets {@link Context} from it for general Context calls.
	 * 
	 * @return The Context of the stored {@link EngineContext}
	 */
	public static Context getContext() 
	{
		// A holder must have been constructed first; until then engine is null.
		Context context = engine.getContext();
		return context;
	}
}
