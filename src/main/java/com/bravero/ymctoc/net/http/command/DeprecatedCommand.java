package com.bravero.ymctoc.net.http.command;

/**
 * Commands of older versions of the server, kept for the screens that still send them.
 */
public interface DeprecatedCommand {

    /** First step of registering (RegisterApis.registerSendPhoneNum): texts a code to the number. */
    String REGISTER_SEND_PHONE_NUM = "register_send_phone_num";
}
