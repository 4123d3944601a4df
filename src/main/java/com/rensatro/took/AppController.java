/*
 * Subclass of AppDelegate with no members of its own, so it behaves exactly as AppDelegate.
 */
package com.rensatro.took;

import com.framework.core.AppDelegate;

public class AppController extends AppDelegate {
}
