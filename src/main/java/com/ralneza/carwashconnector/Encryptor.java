/*
 * Scrambles a string by XOR-chaining its bytes from a fixed starting key, and reverses the chain
 * in decrypt. decrypt also drops the first three characters of the recovered text.
 */
package com.ralneza.carwashconnector;

public class Encryptor
{
    public static String encrypt(String string){
        long millis = Math.round(Math.random() * 1000);
        string = String.format("", millis) + string;
        byte[] bytes = string.getBytes();
        byte[] encrypted = new byte[bytes.length];
        byte key = 15;
        for (int i = 0; i < bytes.length; i++)
        {
            // Each output byte becomes the next key, and decrypt feeds back the same encrypted
            // byte, so both walk the same key sequence: 'A' (0x41) with key 0x0F gives 0x4E, which
            // decrypts as 0x0F ^ 0x4E = 0x41.
            encrypted[i] = (byte) ((key ^ bytes[i]) & 0xFF);
            key = encrypted[i];
        }
        return new String(encrypted);
    }

    public static String decrypt(String string){
        byte[] encrypted = string.getBytes();
        byte[] decrypted = new byte[encrypted.length];
        byte key = 15;
        for (int i = 0; i < encrypted.length; i++)
        {
            decrypted[i] = (byte) ((key ^ encrypted[i]) & 0xFF);
            key = encrypted[i];
        }
        String message = new String(decrypted);
        message = message.substring(3);
        return message;
    }
}
