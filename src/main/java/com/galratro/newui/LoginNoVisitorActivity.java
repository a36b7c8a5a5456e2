/*
 * A LoginActivity subclass with no changes, so it behaves identically under another activity name.
 */
package com.galratro.newui;

public class LoginNoVisitorActivity extends LoginActivity {

}
