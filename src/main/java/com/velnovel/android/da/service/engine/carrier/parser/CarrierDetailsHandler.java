/*
 * Turns a carrier-details JSON array into CarrierResponse objects with Gson and stores each one,
 * as a Carrier bound to the subscriber's home network, through ContextHolder.engine. It then
 * returns whatever the base ResponseCodeParser gives for the code. The parser is a non-static
 * inner class, so it is created from a CarrierDetailsHandler, whose constructor passes the
 * EngineContext up to ContextHolder. A null, empty or {} body throws IllegalArgumentException
 * before anything is stored.
 */
package com.velnovel.android.da.service.engine.carrier.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.service.engine.contracts.EngineContext;
import com.velnovel.android.da.service.engine.http.ResponseCodeParser;
import com.velnovel.android.da.service.engine.carrier.ContextHolder;
import com.velnovel.android.da.service.engine.carrier.dto.CarrierResponse;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Handler for carrier details
 */
public final class CarrierDetailsHandler extends ContextHolder {
	/**
	 * Constructor for CarrierDetailsHandler
	 * @param engine engine context
	 */
    public CarrierDetailsHandler(EngineContext engine) {
        super(engine);
    }

	/**
	 * A Common parser for carrier details
	 */
	public final class CarrierDetailsResponseParser extends ResponseCodeParser {
	    /**
	     * {@inheritDoc}
	     */
		@Override
	    public final ServerResponseCodeEnum parseCode(int responseCode, JSONArray json)
	            throws IllegalArgumentException {
	        ServerResponseCodeEnum response = ServerResponseCodeEnum.Ok;

	        JSON: {
	            new StringBuilder("SuccessCarrierDetailsResponseParser. Json: ")
	                    .append(json == null ? null : json.toString());

	            // The text form is built once so the checks below can test it for emptiness and
	            // for the literal {}.
	            final String responseBody = json == null ? null : json.toString();
	            
	            // Parse the response JSON to ArrayList of CarrierResponse objects
	            final List<CarrierResponse> matchingCarriers;
	            // A null array, empty text or {} make matchingCarriers null and so trigger the
	            // exception. An empty array [] passes, parses to an empty list and stores nothing.
	            if(json == null || TextUtils.isEmpty(responseBody) || "{}".equals(responseBody)) {
	            	matchingCarriers = null;
	            } else {
	            	// The anonymous TypeToken subclass keeps the List<CarrierResponse> element
	            	// type, so Gson builds CarrierResponse objects rather than generic maps.
	            	final Type listType = new TypeToken<List<CarrierResponse>>(){}.getType();
		            matchingCarriers = new Gson().fromJson(json.toString(), listType);
	            }

	            // Throw exception if json body is null or empty
	            if (matchingCarriers == null) {
	                throw new IllegalArgumentException("Unable to parse Carrier response");
	            }

	            // Iterate through the list of carriers and persist them to the repo
	            for (final CarrierResponse matchingCarrier : matchingCarriers) {
	            	// Get the mobile network details from the subscriber
	            	final MobileSubscriber subscriber = ContextHolder.engine.getSubscriber();
	            	// Re-read for each entry; if there is no subscriber or no home network, the
	            	// entry is skipped without error.
	            	final MobileNetwork mobileNetwork =
	            			subscriber == null ? null : subscriber.getHomeNetwork();

	                if (mobileNetwork != null) {
	                	// Prepare a Carrier object from the matchingCarrier DTO object
	                	final Carrier carrier = new Carrier();
	                	carrier.setMobileNetwork(mobileNetwork);
	                	carrier.setName(matchingCarrier.mCarrierDisplayName);
	                	carrier.setIsoCountry(matchingCarrier.mIsoCountry);
	                	carrier.setIsoLang(matchingCarrier.mIsoLang);
	                	carrier.setSms(matchingCarrier.mSms);
	                	carrier.setSmsPayload(matchingCarrier.mSmsPayload);
	                	carrier.setTel(matchingCarrier.mTel);
	                	carrier.setTelCode(matchingCarrier.mTelCode);
	                	carrier.setIsToll(matchingCarrier.mIsToll);
	                	carrier.setIsRecurring(StringUtils.isEqual("recurring", matchingCarrier.mPlanType));
	                	// Stamped with the local time of parsing, not a time taken from the
	                	// response.
	                	carrier.setTimestamp(new Date());
	                    
	                	// Update carrier in the repository
	                    ContextHolder.engine.updateCarrier(carrier);
	                }
	            }
	        }

	        // Storage above happens before the base class sees responseCode, so carriers are saved
	        // whatever that code is.
	        return super.parseCode(responseCode, json);
	    }
	}
}
