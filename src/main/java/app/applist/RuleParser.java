/*
 * Walks an XML zone element and adds the RuleDefinition text of each enabled RuleZone of Type "os"
 * to rules; findMatch compares a name against the collected entries. rules is not created here, so
 * it must be set before these methods add to it.
 */
package app.applist;

import android.text.TextUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collects the rule definitions of enabled "os" rule zones.
 */
public final class RuleParser {

    public ArrayList rules;

    public void parseRuleZones(Node zoneElement) {
        Element inputElement = (Element) zoneElement;
        // Only the literal "false" disables a zone; a missing Enabled attribute reads as "" and
        // counts as enabled.
        if (!inputElement.getAttribute("Enabled").equals("false")) {
            NodeList ruleList = inputElement.getElementsByTagName("RuleZone");
            // getElementsByTagName searches all descendants, so nested RuleZone elements are
            // visited as well.
            for (int i = 0; i < ruleList.getLength(); ++i) {
                Node rule = ruleList.item(i);
                inputElement = (Element) rule;
                if (!inputElement.getAttribute("Enabled").equals("false")) {
                    String type = inputElement.getAttribute("Type");
                    if (type.equals("os")) {
                        addRule(rule, null);
                    } else if (!type.equals("AntiVirus")) {
                        type.equals("FireWall");
                    }
                }
            }
        }
    }

    public void addRule(Node ruleZone, String ruleDefinition) {
        if (ruleZone != null) {
            NodeList ruleNode = ((Element) ruleZone).getElementsByTagName("RuleDefinition");
            // Takes the text of the first attribute of the first RuleDefinition element, whatever
            // that attribute is named.
            String definition = ruleNode.item(0).getAttributes().item(0).getTextContent();
            rules.add(definition);
        } else if (!TextUtils.isEmpty(ruleDefinition)) {
            rules.add(ruleDefinition);
        }
    }

    public void findMatch(String testName) {
        if (rules != null && testName != null) {
            for (int i = 0; i < rules.size(); ++i) {
                // The app list adds web apps, parseRuleZones adds definitions as strings.
                if (testName.equals(rules.get(i) instanceof WebApp ? ((WebApp) rules.get(i)).url : rules.get(i))) {
                    return;
                }
            }
        }
    }
}
