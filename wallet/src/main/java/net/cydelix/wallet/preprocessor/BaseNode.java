/*
 * Holds a single public string value and has no other members.
 */
package net.cydelix.wallet.preprocessor;

public class BaseNode {
    public String nodeValue;
};
