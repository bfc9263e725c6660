package com.telsalor.app.core;

import android.support.v4.content.FileProvider;

/**
 * Simply gives access to local file storage through a content provider.
 */
public class GenericFileProvider extends FileProvider {}
