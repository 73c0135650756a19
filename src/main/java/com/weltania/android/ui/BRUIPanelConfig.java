package com.weltania.android.ui;

/**
 * Settings of the panel a floating view may open.
 */
public class BRUIPanelConfig {
}
