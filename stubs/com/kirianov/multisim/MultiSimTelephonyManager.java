// Stand-in for com.kirianov.multisim (not served): the app only declares a field of this type.
package com.kirianov.multisim;

public class MultiSimTelephonyManager {
}
