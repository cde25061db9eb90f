/*
 * Subclasses the AndroidX FileProvider unchanged, giving this plugin its own provider class.
 */
package com.zalrinix.digx.mobile.android.plugins.fileopener2;

public class FileProvider extends androidx.core.content.FileProvider {

}
