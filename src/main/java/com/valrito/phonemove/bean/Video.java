package com.valrito.phonemove.bean;

/**
 * A video entry; FileManager only uses it as the element type of its videos list.
 */
public class Video {
}
