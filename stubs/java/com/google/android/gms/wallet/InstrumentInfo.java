// Stand-in for Play services wallet's InstrumentInfo (the wallet library isn't served). Google
// Pay answers unavailable here, so none is ever made: only its shape is kept.
package com.google.android.gms.wallet;

public abstract class InstrumentInfo {
    public abstract String getInstrumentDetails();

    public abstract String getInstrumentType();
}
