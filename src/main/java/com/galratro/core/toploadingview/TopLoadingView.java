package com.galratro.core.toploadingview;

/**
 * 顶部加载提示（AutoLoginActivity 只声明了该类型的字段）
 */
public class TopLoadingView {
}
