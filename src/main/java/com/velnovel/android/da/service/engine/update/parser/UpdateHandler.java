package com.velnovel.android.da.service.engine.update.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.service.engine.contracts.EngineContext;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.http.ResponseCodeParser;
import com.velnovel.android.da.service.engine.carrier.ContextHolder;
import com.velnovel.android.da.service.engine.update.dto.UpdateResponse;

import org.json.JSONObject;

/**
 * Handler for mdm update API calls
 */
public final class UpdateHandler extends ContextHolder {
	/**
	 * Constructor for UpdateHandler
	 * @param engine engine context
	 */
    public UpdateHandler(EngineContext engine) {
        super(engine);
    }
    
	/**
	 * Common parser to process response code from Update API
	 */
	public final class UpdateResponseParser extends ResponseCodeParser {
	    /**
	     * {@inheritDoc}
	     */
		@Override
	    public final ServerResponseCodeEnum parseCode(int responseCode, JSONObject json)
	            throws IllegalArgumentException {
	        ServerResponseCodeEnum response = ServerResponseCodeEnum.Ok;

	        JSON: {
	            new StringBuilder("SuccessCheckForUpdateResponseParser. Json: ")
	                    .append(json == null ? null : json.toString());

	            // Throw exception if json body is null or empty
	            final String jsonStr = json == null ? null : json.toString();
	            // Null, empty or "{}" throws before any parsing. Other bodies go on even if they
	            // lack the update fields.
	            if (json == null || TextUtils.isEmpty(jsonStr) || "{}".equals(jsonStr)) {
	                throw new IllegalArgumentException("Unable to parse Update response");
	            }

	            // Parse JSON object and extract data
	            final UpdateResponse updateResponse = new Gson().fromJson(json.toString(), UpdateResponse.class);
	            // Both values may be null or empty when the body lacks them; the check below
	            // covers both cases.
	            final String latestVersionName = updateResponse.mLatestVersionDisplayString;
	            final String latestVersionInstallUri = updateResponse.mInstallUri;

	            // Verify whether valid update data is present in the response
	            if (TextUtils.isEmpty(latestVersionName) || TextUtils.isEmpty(latestVersionInstallUri)) {
	                Logger.warn("UpdateHandler",
	                        "Ignore this update response due to missing fields. response: " + updateResponse);
	                // Leaving the block skips only the store writes. No exception is thrown, the
	                // values stored earlier are kept, and the base code mapping below still runs.
	                break JSON;
	            }

	            // Persist the parsed data
	            final EngineStore engineStore = ContextHolder.engine.getPlanRepository();
	            // The two keys are written together and only when both are non-empty, so a stored
	            // name is never paired with a URI from another response.
	            engineStore.putString("latest_mdm_version_display_name", latestVersionName);
	            engineStore.putString("latest_mdm_install_uri", latestVersionInstallUri);
	        }

	        // Reached after a store or a skip; the result code always comes from the base parser,
	        // whatever the body held.
	        return super.parseCode(responseCode, json);
	    }
	}
}
