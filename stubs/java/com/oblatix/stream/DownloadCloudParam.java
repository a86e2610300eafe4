// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

/**
 * Stand-in for the EZ stream SDK's cloud-download parameters (opaque to the app).
 */
public class DownloadCloudParam {
}
