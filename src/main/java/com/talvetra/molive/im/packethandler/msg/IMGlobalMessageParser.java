/*
 * Fills an IMGlobalMessage from an IMJPacket according to the packet's type field and, for type 1,
 * its style field. prosessMessageContent is the entry point. It picks one process method, which
 * sets contentType and the content text, and then copies the optional push and tail fields; it
 * returns false only for types other than 1, 5 and 6. Action messages (type 6) also parse a
 * bracketed key=value text into file name, title, layout and image size, and take their action
 * from a JSON array.
 */
package com.talvetra.molive.im.packethandler.msg;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class IMGlobalMessageParser {
    private static final String ACTIONS_KEY = "actions";
    private static TaggedLogger log = new TaggedLogger("IMJMsgContentParser");

    public static void processActionMessage(IMJPacket packet, IMGlobalMessage message) throws JSONException {
        message.contentType = 7;
        // Runs outside the try below, so a failure while parsing the text, such as a missing lt
        // value, leaves the method; only a JSONException from the actions array is caught.
        parseMessageActionContent(packet.getText(), message);
        try {
            log.info("processActionMessage packet.getText():" + packet.getText());
            String key = ACTIONS_KEY;
            log.info("processActionMessage ACTIONS_KEY:" + key);
            // Only the first array element becomes the action; an empty array leaves the action
            // unset.
            JSONArray jArray = new JSONArray(packet.getStringField(key));
            log.info("processActionMessage jArray:" + jArray);
            if (jArray != null && jArray.length() > 0) {
                message.setAction(jArray.getString(0));
                log.info("processActionMessage jArray opt jArray.getString(0):" + jArray.getString(0));
            }
        } catch (JSONException e) {
            log.info("processActionMessage JSONArray e:" + e.getMessage());
        }
    }

    public static void processSystemMessage(IMJPacket packet, IMGlobalMessage message) {
        message.contentType = 3;
        message.setContent(packet.getText());
    }


    public static void processTextMessage(IMJPacket packet, IMGlobalMessage message) {
        message.setContent(packet.getText());
        message.contentType = 0;
    }


    public static void processNotice(IMJPacket packet, IMGlobalMessage message) {
        message.contentType = 5;
        message.status = 4;
        message.setContent(packet.getText());
    }

    // Text looks like "[content|key=value|key=value...]"
    private static Map<String, String> parseMessageActionContent(String text, IMGlobalMessage message) {
        // Outer brackets are removed by cutting off the first and last character after trimming,
        // whatever those characters are.
        text = text.trim();
        text = text.substring(1, text.length() - 1);
        // Example: "[hi|n=a.png|lt=2|s=640x480]" yields content "hi", fileName "a.png", layout 2,
        // imageWidth 640 and imageHeight 480, with actionTitle null because t is absent.
        String[] array = text.split("\\|");
        message.setContent(array[0]);
        Map<String, String> params = new HashMap<String, String>();

        for (int i = 1; i < array.length; i++) {
            // Only the text between the first and second '=' becomes the value; a piece with no
            // '=' maps its whole text to an empty string, and a repeated key keeps its last value.
            String[] pair = array[i].split("=");
            if (pair.length > 1) {
                params.put(pair[0], pair[1]);
            } else {
                params.put(pair[0], "");
            }
        }

        message.fileName = params.get("n");
        message.actionTitle = params.get("t");
        // lt is required: Integer.parseInt throws NumberFormatException when it is absent or not a
        // number.
        message.layout = Integer.parseInt(params.get("lt"));
        String imageSize = params.get("s");
        if (!StringUtils.isEmpty((CharSequence) imageSize)) {
            String[] size = imageSize.split("x");
            // A size not of the form WxH leaves imageWidth and imageHeight unchanged.
            if (size.length == 2) {
                message.imageWidth = Integer.parseInt(size[0]);
                message.imageHeight = Integer.parseInt(size[1]);
            }
        }

        return params;
    }

    public static boolean prosessMessageContent(IMJPacket packet, IMGlobalMessage message) throws JSONException {
        int type = packet.getIntField("type");
        log.info("prosessMessageContent type:" + type);

        // Type 1 splits by style: style 1 gives contentType 3, style 2 gives contentType 5 with
        // status 4, and any other style gives plain text with contentType 0.
        switch (type) {
            case 1:
                int style = packet.getIntField("style");
                switch (style) {
                    case 1:// 系统通知
                        processSystemMessage(packet, message);
                        break;
                    case 2:// 通知
                        processNotice(packet, message);
                        break;
                    default:
                        processTextMessage(packet, message);
                }
                break;
            case 5:
                message.setContent(packet.getText());
                message.contentType = 6;
                break;
            case 6:
                processActionMessage(packet, message);
                break;
            default:
                log.info("prosessMessageContent return false");
                return false;
        }

        // If reading these optional fields throws, the content already set stands and the result
        // is still true.
        try {
            String key = "doAction";
            message.pushAction = packet.optStringField(key);
            log.info("prosessMessageContent message.pushAction :" + message.pushAction);

            message.textV2 = packet.optStringField("textv2");
            message.tailTitle = packet.optStringField("re_title");
            message.tailIcon = packet.optStringField("re_photo");
            message.tailAction = packet.optStringField("re_action");
        } catch (Exception e) {
            log.info("prosessMessageContent return true has e:" + e.getMessage());
            return true;
        }
        log.info("prosessMessageContent return true");
        return true;
    }


}
