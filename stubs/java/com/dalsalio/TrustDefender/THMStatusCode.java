// Stand-in for the device-fingerprinting SDK's status codes (the SDK can't be had).
package com.dalsalio.TrustDefender;

public enum THMStatusCode {
    THM_OK,
    THM_Internal_Error
}
