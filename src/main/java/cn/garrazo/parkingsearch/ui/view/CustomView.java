package cn.garrazo.parkingsearch.ui.view;

/**
 * 自定义控件
 */
public class CustomView {
}
