/*
 * Helpers for matching a contact's name or pinyin against a search string, validating and
 * normalizing text input, copying to the clipboard, opening the system SMS composer, and reading
 * the device's phone contacts. The name matchers feed a contact's pinyin fragments into
 * matchSpelling, which accepts a filter that is a prefix of either the joined full spelling or the
 * joined initials. isMatchUser also fills in and caches a missing spelling array on the user, so
 * it changes the user it is given. getPhoneContacts groups phone-number rows by contact id into a
 * map of CTOCContact.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCContact;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CTOCUtils {

    /**
     * 匹配别名
     *
     * @return true-联系人名称或拼音 包含 alias
     */
    public static boolean isAliasMatchUser(BaseUser user, String alias) {
        boolean contain = false;
        if (!TextUtils.isEmpty(user.name)) {
            String name = user.name;
            String[] pinyin = user.spelling;
            contain = name.toLowerCase(Locale.US).contains(alias.toLowerCase(Locale.US)) ||
                    (pinyin != null && pinyin.length > 0 && matchSpelling(pinyin, alias));
        }
        return contain;
    }

    /**
     * 是否匹配好友（昵称或拼音），缺少拼音时按昵称生成
     */
    public static boolean isMatchUser(BaseUser user, String filterStr) {
        String param = filterStr.toLowerCase(Locale.US);
        boolean result = false;
        String nameString = user.nickname;
        if (nameString != null && nameString.toLowerCase(Locale.US).contains(param) ) {
            result = true;
        } else {
            // A spelling array that is already present is used as is; only when it is null or
            // empty is one built from the nickname.
            if(user.spelling!=null&&user.spelling.length>0){
                result = matchSpelling(user.spelling, param);
            }else{
                nameString = user.nickname;
                if (TextUtils.isEmpty(nameString)) {
                    nameString = user.nickname;
                }
                if (!TextUtils.isEmpty(nameString)) {
                    // Each nickname character is converted by CTOCUserComparator.wholepinyin and
                    // stored at the same index in user.spelling. The array is allocated once on
                    // the first character, so later calls reuse the cached spelling instead of
                    // rebuilding it.
                    for (int j = 0; j < nameString.length(); j++) {
                        char ch = nameString.charAt(j);
                        String sp = CTOCUserComparator.wholepinyin(ch);
                        if (user.spelling == null || user.spelling.length == 0) {
                            user.spelling = new String[nameString.length()];
                        }
                        user.spelling[j] = sp;
                    }
                    result = matchSpelling(user.spelling, param);
                }
            }

        }
        return result;
    }

    /**
     * With fragments ["wang","xiao","ming"], the filter "wangx" matches the full spelling
     * "wangxiaoming" and "wx" matches the initials "wxm". An empty filter always matches, because
     * every string starts with "".
     */
    private static boolean matchSpelling(String[] fragments, String filter) {
        return matchFullSpelling(fragments, filter) || matchInitials(fragments, filter);
    }

    /**
     * 全拼是否以 filter 开头
     */
    private static boolean matchFullSpelling(String[] fragments, String filter) {
        int length = fragments.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Null or empty fragments are skipped, so they add nothing to the joined spelling.
            if (!TextUtils.isEmpty(fragments[i])) {
                sb.append(fragments[i]);
            }
        }
        String firstLetters = sb.toString();
        return firstLetters.toLowerCase(Locale.US).startsWith(filter.toLowerCase(Locale.US));
    }

    /**
     * 拼音首字母是否以 filter 开头
     */
    private static boolean matchInitials(String[] fragments, String filter) {
        int length = fragments.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(fragments[i]) && fragments[i].length() > 0) {
                // Only the first character of each non-empty fragment is kept, giving the initials
                // string that the filter must be a prefix of.
                sb.append(fragments[i].substring(0, 1));
            }
        }
        String firstLetters = sb.toString();
        return firstLetters.toLowerCase(Locale.US).startsWith(filter.toLowerCase(Locale.US));
    }

    /**
     * 复制文字
     */
    public static void copy(String str, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is trimmed before it is put on the clipboard as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText("liequ", str.trim()));
    }


    /**
     * @return 非11位、数字，返回false；否则返回true。
     * @function check if it is correct phone number
     */
    public static boolean isCorrectMobilePhone(String phoneNumStr) {
        // The match is for exactly 11 ASCII digits with nothing else; spaces, "+" and dashes all
        // fail. The pattern is compiled again on every call.
        String mobile = "^[0-9]{11}$";
        Pattern p = Pattern.compile(mobile);
        return p.matcher(phoneNumStr).matches();
    }

    /**
     * 对输入字符进行半角转换
     * 全角空格为12288，半角空格为32，其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     *
     * @param input 待转换的字符
     */
    public static String toDBC(String input) {
        if (!TextUtils.isEmpty(input)) {
            char[] c = input.toCharArray();
            // Worked example: full-width 'Ａ' (65313) becomes 65313 - 65248 = 65, which is 'A'.
            // Characters outside the full-width range are left unchanged. A null or empty input is
            // returned as it was given.
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                }
                if (c[i] > 65280 && c[i] < 65375)
                    c[i] = (char) (c[i] - 65248);
            }
            String result = new String(c);
            return result;
        } else return input;
    }

    /**
     *发送短信 使用系统自带短信
     * @param context 必须是 Activity
     * @param phoneNumber
     * @param smsBody
     */
    public static void sendSmsWithBody(Context context, String phoneNumber, String smsBody) {
        // ACTION_SENDTO with an smsto: URI opens an SMS app with the number and the "sms_body"
        // text filled in. The result comes back to the calling Activity's onActivityResult under
        // request code 10005.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", smsBody);
        ((Activity)context).startActivityForResult(intent, 10005);
    }

    public static String arrayConcatenationString(List<String> arrayList){
        String nickname = "";
        // A null or empty list gives "".
        if (arrayList != null && !arrayList.isEmpty()) {
            StringBuffer listToString = new StringBuffer("");
            for(String text: arrayList){
                // An item equal to one already joined is skipped. For example, ["a","b","a"] gives
                // "a,b" and ["ab","b"] gives "ab,b".
                if (!("," + listToString.toString()).contains("," + text + ",")) {
                    listToString = listToString.append(text + ",");
                }
            }
            if (TextUtils.isEmpty(listToString.toString())) {
                nickname = "";
            } else {
                // Everything up to the last comma is kept, which drops the trailing comma that
                // each append adds.
                nickname = listToString.substring(0, listToString.toString().lastIndexOf(","));
            }
        }

        return nickname;
    }
    /**
     * Returns false only when the part after the first '.' is longer than two characters. For
     * example, "1.234" gives ".234" (length 4, so 3 digits) and returns false, while "12.5", "12"
     * and ".123" all return true.
     */
    public static boolean isDecimal(String str) {
        boolean flag = true;
        if (str.contains(".") && !str.startsWith(".")) {
            String temp = str.substring(str.trim().indexOf("."));
            int count = temp.length();
            if (count - 1 > 2) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns true only when exactly two characters follow the first '.'. For example, "3.14" is
     * true, while "3.1", "3" and ".14" are false.
     */
    public static boolean isDecimalTwo(String str) {
        boolean flag = false;
        if (str.contains(".") && !str.startsWith(".")) {
            String temp = str.substring(str.trim().indexOf("."));
            int count = temp.length();
            if (count - 1 == 2) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * The result is keyed by contact id, and each CTOCContact collects all of that contact's
     * non-empty numbers. Any exception is printed and swallowed, so the caller gets whatever was
     * gathered up to that point, possibly an empty map.
     */
    public static HashMap<String, CTOCContact> getPhoneContacts() {

        HashMap<String, CTOCContact> contacts = new HashMap<String, CTOCContact>();
        try {
            ContentResolver resolver = YmApp.getInstance().getContentResolver();
            // 获取手机联系人
            Cursor phoneCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                    null,
                    null, null
            );
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(1);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;
                    // 得到联系人ID
                    String id = Long.valueOf(phoneCursor.getLong(2)).toString();
                    // A contact with several numbers returns one row per number. The first row
                    // creates the entry and sets the name, and later rows only add their number.
                    CTOCContact contact = contacts.get(id);
                    if (contact == null) {
                        contact = new CTOCContact();
                        contact.id = id;
                        // 得到联系人名称
                        String contactName = phoneCursor.getString(0);
                        contact.name = contactName;
                        contacts.put(contact.id, contact);
                    }
                    contact.phoneNumbers.add(phoneNumber);
                }
                phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contacts;
    }
}
