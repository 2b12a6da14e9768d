package app.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.ui.MessageDialog;

/**
 * Static helpers for string joining, preference writes and dialog windows; every method is
 * stateless.
 */
public class CommonHelper {
    /**
     * 字符串拼接工具方法
     * @param baseStr 原字符串
     * @param number 要拼接的数字
     * @return 拼接后的字符串
     */
    public static String appendInt(String baseStr, int number) {
        // A null baseStr is joined as the text "null", so appendInt(null, 3) gives "null3".
        return baseStr + number;
    }
    
    public static String appendLong(String baseStr, long number) {
        return baseStr + number;
    }
    
    public static String appendFragment(String baseStr, Fragment fragment, String suffix) {
        // The fragment is joined through its toString(), and a null fragment becomes "null".
        return baseStr + fragment + suffix;
    }
    
    /**
     * 字符串拼接
     * @param part1 第一部分
     * @param part2 第二部分
     * @return 拼接后的字符串
     */
    public static String appendString(String part1, String part2) {
        return part1 + part2;
    }
    
    /**
     * 字符串拼接
     * @param part1 第一部分
     * @param part2 第二部分
     * @param part3 第三部分
     * @return 拼接后的字符串
     */
    public static String appendStrings(String part1, String part2, String part3) {
        return part1 + part2 + part3;
    }
    
    /**
     * 创建字符串构建器
     * @param initialValue 初始值
     * @return 字符串构建器
     */
    public static StringBuilder newStringBuilder(String initialValue) {
        // A null initialValue is appended as the four characters "null", not skipped.
        return new StringBuilder().append(initialValue);
    }
    
    /**
     * 使用SharedPreferences保存int值
     * @param sp SharedPreferences
     * @param key 键
     * @param value 值
     */
    public static void putInt(SharedPreferences sp, String key, int value) {
        // commit() writes synchronously and blocks the caller until the value is on disk; its
        // boolean result is dropped.
        sp.edit().putInt(key, value).commit();
    }
    
    public static void putStringAndDismiss(SharedPreferences sp, String key, String value, DialogInterface dialogInterface) {
        // The write finishes before the dialog is dismissed, so listeners fired by dismiss already
        // see the stored value.
        sp.edit().putString(key, value).commit();
        dialogInterface.dismiss();
    }
    
    public static void applyWindowParams(MessageDialog dialog, WindowManager.LayoutParams params, int flags) {
        // setAttributes replaces the window flags with params.flags, so addFlags must come after
        // it or the extra flags are lost.
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(flags);
    }
}
