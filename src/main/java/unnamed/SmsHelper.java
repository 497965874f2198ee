package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Premium SMS: reads the billing properties of the descriptor and sends text messages with WMA.
 * An SMS-Billing-CodeN value is the destination number and the message text, separated by the
 * first comma, for example "10661234,DJ0".
 */
public final class SmsHelper
{
    public static String messageText = null;
    public static String portNumber = null;

    public static final String readAppProperty(String name, MainCanvas canvas)
    {
        return canvas.midlet.getProperty(name);
    }

    /**
     * Keeps the digits of value, so "2元" gives "2".
     */
    public static final String decodeString(String value)
    {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9')
            {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    public static final void prepareMessage(String code)
    {
        int comma = code.indexOf(',');
        portNumber = code.substring(0, comma).trim();
        messageText = code.substring(comma + 1).trim();
    }

    /**
     * True only when the message was handed to the network.
     */
    public static final boolean sendSms(String text, String number)
    {
        MessageConnection connection = null;
        try
        {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
