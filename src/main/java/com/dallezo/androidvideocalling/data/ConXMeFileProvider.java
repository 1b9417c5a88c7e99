/*
 * Inherits all FileProvider behavior unchanged, under its own class name.
 */
package com.dallezo.androidvideocalling.data;

import androidx.core.content.FileProvider;

public class ConXMeFileProvider extends FileProvider {
}
