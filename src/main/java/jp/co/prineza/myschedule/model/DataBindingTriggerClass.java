package jp.co.prineza.myschedule.model;

/**
 * データバインディング トリガークラス
 */
public class DataBindingTriggerClass {
}
