/*
 * Holds an ordered list of candidate intents plus a label.
 */
package com.velrorix.lib.push.rom;

import android.content.Intent;

import java.util.List;

public class IntentSet {

    public List<Intent> intents;
    public String label;
}
