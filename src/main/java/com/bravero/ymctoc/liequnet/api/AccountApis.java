/*
 * Wraps the seller account endpoints: bank and Alipay binding and unbinding, withdrawal and its
 * checks, deal records and the account query. Each method builds a BaseRequestParams named after a
 * server command, adds its arguments under the server's keys and posts it. Every request is
 * therefore signed and carries the base device and login fields. Only requestAccount puts its own
 * callback between the server and the caller, to store the returned user.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.Context;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.AccountResult;
import com.bravero.ymctoc.net.http.response.BankListResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DealRecordResult;
import com.bravero.ymctoc.net.http.response.WithdrawDetailResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class AccountApis extends HttpApiBase {

    public static void getBankList( ResponseCallbackImpl<BankListResult> callback ) {
        BaseRequestParams params = new BaseRequestParams( "get_bank_list" );
        post( getBaseUrl(), params, callback );
    }

    /**
     * Sends the same keys as unboundAlipay (name, account, sms_verify); only the command differs.
     */
    public static void bindAlipay( String name , String alipayId, String smsTicket, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "bind_alipay" );
        params.put( "name", name );
        params.put( "account" , alipayId );
        params.put( "sms_verify", smsTicket );
        post( getBaseUrl(), params, callback );
    }

    /**
     * bankCode is sent as bank_id and bankId as account, so the two must not be swapped.
     */
    public static void bindBankAccount( String bankCode , String userName, String bankId,String smsTicket, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "bind_bank" );
        params.put( "bank_id", bankCode );
        params.put( "user_name" , userName );
        params.put( "account", bankId );
        params.put( "sms_verify", smsTicket );
        post( getBaseUrl(), params, callback );
    }

    public static void unboundAlipay( String name , String alipayId, String smsTicket, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "un_bind_alipay" );
        params.put( "name", name );
        params.put( "account" , alipayId );
        params.put( "sms_verify", smsTicket );
        post( getBaseUrl(), params, callback );
    }

    /**
     * Sends the same four keys as bindBankAccount, under the un_bind_bank command.
     */
    public static void unboundBank( String accountId, String bankCode, String userName, String bankId, String smsTicket, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "un_bind_bank" );
        params.put( "bank_id", bankCode );
        params.put( "user_name" , userName );
        params.put( "account", bankId );
        params.put( "sms_verify", smsTicket );
        post( getBaseUrl(), params, callback );
    }

    /**
     * money and type are passed to put as primitive values, not as strings.
     */
    public static void withDraw( double money , String smsTicket, int type, String accountId, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "with_draw" );
        params.put( "money", money );
        params.put( "sms_verify", smsTicket );
        params.put( "type" , type );
        params.put( "account_id", accountId );
        post( getBaseUrl(), params, callback );
    }

    // 交易记录
    public static void getDealRecord( int type, int lastId , int count , ResponseCallbackImpl<DealRecordResult> callback ) {
        BaseRequestParams params = new BaseRequestParams( "get_dealrecord" );
        params.put( "type", type );
        params.put( "last_id" , lastId );
        params.put( "count", count );
        post( getBaseUrl(), params, callback );
    }
    public static void getWithdrawDetail( String recordId, ResponseCallbackImpl<WithdrawDetailResult> callback ) {
        BaseRequestParams params = new BaseRequestParams( "withdraw_detail" );
        params.put( "record_id", recordId );
        post( getBaseUrl(), params, callback );
    }
    /*我的卖家账号*/
    public static void requestAccount(final Context fragment, final ResponseCallbackImpl<AccountResult> callback) {
        BaseRequestParams pars = new BaseRequestParams("get_account");

        // Created with AccountResult.class; its onSuccess casts the received Object to
        // AccountResult before handling it.
        ResponseCallbackImpl cb = new ResponseCallbackImpl(AccountResult.class) {

            public void handleAccount(AccountResult data) {

                // The current user is replaced before the caller hears of success, so code in the
                // caller's onSuccess already sees the new user. A null or failed result leaves the
                // stored user as it was, but it is still forwarded.
                if (data != null && data.isSucceeded()) {
                    LoginUserManager.getInstance().setCurrentUser(data.getUser());
                }

                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return fragment;
            }

            // Failures are forwarded unchanged, and the stored user is not touched.
            @Override
            public void onFailed(Throwable t, int errorNo) {
                if (callback != null){
                    callback.onFailed(t, errorNo);
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleAccount((AccountResult) data);
            }
        };
        post(getSecureBaseUrl(),pars, cb);
    }

    //检查提现金额
    public static void checkWithdrawMoney( double money, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "check_with_draw_money" );
        params.put("money", money);
        post( getBaseUrl(), params, callback );
    }

    //检查提现账号
    public static void checkCashAccount( String account , String name, int platform, int type, String vcode, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "check_cash_account_two" );
        params.put("account", account);
        params.put("account_type", platform);
        params.put("type", type);
        params.put("phone_num", vcode);
        params.put("receiver", name);
        post( getBaseUrl(), params, callback );
    }

    //检查提现银行卡账号
    public static void checkCashAccountThree( String account , String name, int platform, int type, String vcode, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "check_cash_account_three" );
        params.put("account", account);
        params.put("account_type", platform);
        params.put("type", type);
        params.put("phone_num", vcode);
        params.put("receiver", name);
        post( getBaseUrl(), params, callback );
    }
    //mobile_bind_bank
    public static void bindMobileBank( String bankType,String bankAccount,String receiver , String vcode,String requestId, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "mobile_bind_bank" );
        params.put("bank_id", bankType);
        params.put("account", bankAccount);
        params.put("user_name", receiver);
        params.put("sms_verify", vcode);
        params.put("phone_num", requestId);
        post( getBaseUrl(), params, callback );
    }

    /**
     * bankPhoneNo is sent as account, with vcode as sms_verify, requestId as phone_num and
     * receiver as user_name.
     */
    public static void bindMobileAliPay(String bankPhoneNo, String receiver , String vcode,String requestId, ResponseCallbackImpl<BaseResponse> callback ) {
        BaseRequestParams params = new BaseRequestParams( "bind_mobile_check_account" );
        params.put("account", bankPhoneNo);
        params.put("sms_verify", vcode);
        params.put("phone_num", requestId);
        params.put("user_name", receiver);
        post( getBaseUrl(), params, callback );
    }

}
