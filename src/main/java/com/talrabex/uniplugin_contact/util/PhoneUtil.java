/*
 * Looks up where a phone number is registered and which carrier issued it, using libphonenumber's
 * offline geocoder and carrier mapper, and returns both in a PhoneBean.
 */
package com.talrabex.uniplugin_contact.util;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.talrabex.uniplugin_contact.bean.PhoneBean;

import java.util.Locale;

/**
 *
 * libphonenumber相关util类，提供通过手机号查询归属地和运营商方法
 *
 */
public class PhoneUtil {

    /**
     * Default region used to parse numbers written without a leading plus and country code, so
     * local Chinese numbers parse as they are.
     */
    private static String REGION = "CN";

    /**
     * countryCode only controls the localisation of the operator name. Parsing always uses the
     * REGION.
     */
    public static PhoneBean getPhoneInfo(Context context, String sPhoneNumber, int countryCode) {
        //1.获取工具类（PhoneNumberUtil）
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        PhoneNumberOfflineGeocoder phoneNumberOfflineGeocoder = PhoneNumberOfflineGeocoder.getInstance();

        //2.创建手机号码对象
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
        try {
            //设置一个代表国家的字符串代码，然后解析电话号码
            phoneNumber = phoneUtil.parse(sPhoneNumber, REGION);
        } catch (NumberParseException e) {
            // An unparseable number ends here with a three-argument bean built from the error
            // message and two empty strings, so callers still get a bean rather than an exception.
            return new PhoneBean(e.getLocalizedMessage(), "", "");
        }

        //获取 归属地
        String address = phoneNumberOfflineGeocoder.getDescriptionForNumber(phoneNumber, Locale.CHINA);
        //获取 运营商
        String operator = carrierMapper.getNameForNumber(phoneNumber, Locale.ENGLISH);
        // Carrier names are translated only when countryCode is 86 and the device's default locale
        // country is CN; otherwise the English name is kept. Under that condition any name other
        // than the three listed, including the empty name returned for an unknown carrier, becomes
        // an empty string.
        if (countryCode == 86 && Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())) {
            switch (operator) {
                case "China Telecom":
                    operator = "中国电信";
                    break;
                case "China Mobile":
                    operator = "中国移动";
                    break;
                case "China Unicom":
                    operator = "中国联通";
                    break;
                default:
                    operator = "";
                    break;
            }
        }
        return new PhoneBean(address, operator);
    }
}
