package com.selrivo.items;

/** A received push message. */
public class PushList {
}
