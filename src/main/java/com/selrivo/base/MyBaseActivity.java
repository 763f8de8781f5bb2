/*
 * An empty subclass, so screens get UIBaseActivity's shared members unchanged.
 */
package com.selrivo.base;

public class MyBaseActivity extends UIBaseActivity {
}
