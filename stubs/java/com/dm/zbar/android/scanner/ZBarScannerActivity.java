// Stand-in for the ZBar camera barcode scanner activity: only its name, which MuroFragment.abrirScan
// (called by nothing) puts in an Intent; no screen.
package com.dm.zbar.android.scanner;

import android.app.Activity;

public class ZBarScannerActivity extends Activity {
}
