/*
 * A dialog shown during Web circling that sets the Web-specific status, header and
 * exit-confirmation texts on SelectionDialog, which handles the display.
 */
package com.alletro.view;

import android.content.Context;

/**
 * 申请圈选 Web 请求提示框
 */
public class WebCircleDialog extends SelectionDialog {
    public WebCircleDialog(Context context) {
        super(context);
    }

    @Override
    public void showPreparing() {
        setContent("正在准备Web圈选...");
    }

    @Override
    public void showRunning() {
        setContent("正在进行Web圈选...");
    }

    /**
     * After the base class resumes, the content is set back to the running text.
     */
    @Override
    public void resume() {
        super.resume();
        showRunning();
    }

    @Override
    protected String getStrHeader() {
        // The header uses the same text as showRunning.
        return "正在进行Web圈选...";
    }

    @Override
    public String getStrDialogTittle() {
        return "Web圈选";
    }

    @Override
    public String getStrDialogContent() {
        return "确定要退出Web圈选吗";
    }

    @Override
    public String getStrDialogOk() {
        return "退出Web圈选";
    }

    @Override
    public String getStrDialogCancel() {
        return "继续Web圈选";
    }
}
