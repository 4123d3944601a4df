package com.garbenor.im.ui.simpleimpl;

/** shell */
public class BaseUserChooseActivity extends com.framework.core.BaseActivity {
}
