package com.dalnodex.media.activity;

/**
 * The player started below SDK 14, with the same ACTION_VIEW intent; it plays the intent's URI
 * as DefaultVideoViewActivity does.
 */
public class PlayerActivity extends DefaultVideoViewActivity {
}
