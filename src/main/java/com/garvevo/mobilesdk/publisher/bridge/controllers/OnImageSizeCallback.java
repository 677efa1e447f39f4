/*
 * Callback interface receiving an image's width and height as two ints.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

public interface OnImageSizeCallback
{
    void onImageSize(int width, int height);
}
