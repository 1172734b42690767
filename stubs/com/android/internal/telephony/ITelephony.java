// Stand-in for the hidden telephony interface in the form NetworkUtil calls it: SDK 35 has only
// the forms that take a calling package.
package com.android.internal.telephony;

public interface ITelephony {

    boolean enableDataConnectivity();

    boolean disableDataConnectivity();
}
