package com.tornerix.androidsdk.b;

import java.util.HashMap;
import java.util.Map;

/**
 * ConsentResponse holds the state related to user consent
 */
public class ConsentResponse {

    final static String logTag = ConsentResponse.class.getSimpleName();

    String identityType;

    String dataType;
    String identityValue;
    String bucket;

    /**
     * Empty maps by default, so readers need no null check when the response lacked settings or
     * errors.
     */
    Map<String, Integer> settings = new HashMap<>();

    Integer status;

    String code;

    long timestamp;

    String requestId;

    Map<String, String> errors = new HashMap<>();

    //data collection value taken from the "dc" entry of the settings
    public Integer dataCollection;

    String processingRequest;

    public String source;
}
