/*
 * Parses a rules XML document into a list of RuleSet objects, then evaluates them in order as a
 * single Evaluator. The constructor reads the first Rules element. For each Rule it collects
 * triggers from Triggers elements and, for each Condition in the first Body, builds a
 * RuleGroupAction: its AppHelper check comes from Eval, and its ActionSequence groups come from
 * Case elements. Each Case's descendant elements become action objects through ActionRegistry
 * codes. An unknown trigger or action name, or a non-numeric timer attribute, makes the
 * constructor throw, so no document is produced. evaluate runs the rules in list order, ORs their
 * masks and stops early as the result bits direct.
 */
package app.rules;

import android.content.Context;

import app.core2.AppHelper;
import download.cache.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements Evaluator itself, so a whole document can be passed anywhere a single evaluator is
 * accepted.
 */
public final class RuleDocument implements Evaluator {
    public static boolean skipTriggers = false;
    /**
     * RuleSet objects in the order their Rule elements appear in the document; evaluate walks them
     * in this same order.
     */
    public final ArrayList rules;

    /**
     * Static, so one map is shared by all RuleDocument instances.
     */
    public static final HashMap cache = new HashMap();

    /**
     * All parsing happens here: malformed XML surfaces as SAXException, while a document without
     * Rules or Rule elements just yields an empty rules list.
     */
    public RuleDocument(ByteArrayInputStream input) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support this feature
        }
        // The factory stays in its default non-namespace-aware mode, so the getElementsByTagName
        // calls below match tag names exactly as written, prefixes included.
        Document doc = factory.newDocumentBuilder().parse(input);
        this.rules = new ArrayList();
        Element root;
        NodeList nodes;
        // getElementsByTagName searches the whole tree, so the first Rules element is used
        // wherever it is nested, and any later ones are ignored.
        if (doc != null && (nodes = doc.getElementsByTagName("Rules")) != null && nodes.getLength() > 0) {
            Node node = nodes.item(0);
            if (node instanceof Element) {
                root = (Element)node;
            } else {
                root = null;
            }
        } else {
            root = null;
        }
        NodeList ruleNodes;
        // Rule elements are matched at any depth under Rules, so a Rule nested inside another Rule
        // is also collected as a separate rule.
        if (root != null 
        && (ruleNodes = root.getElementsByTagName("Rule")) != null 
        && ruleNodes.getLength() > 0) {
            int count = ruleNodes.getLength();
            for (int j = 0; j < count; j++) {
                Node node = ruleNodes.item(j);
                if (node instanceof Element) {
                  Element elem = (Element)node;
                  RuleSet rule = new RuleSet();
                  // Back reference from each RuleSet to the document that built it.
                  rule.ruleDocument = this;
                  String name = elem.getAttribute("Name");
                  // DOM getAttribute returns an empty string for a missing attribute, so a rule
                  // without Name ends up named "".
                  if (name == null) name = "";
                  rule.name = name;
                  elem.getAttribute("Description");
                  ArrayList triggers = new ArrayList();
                  rule.ruleChecks = triggers;
                  // nodes is reused here. Every Triggers element under this Rule contributes, and
                  // their triggers are appended to one list in document order.
                  nodes = elem.getElementsByTagName("Triggers");
                  if (nodes != null) {
                    int triggerNodeCount = nodes.getLength();
                    for (int k = 0; k < triggerNodeCount; k++) {
                      node = nodes.item(k);
                      if (node instanceof Element) {
                        // The "*" query returns every descendant element in document order, not
                        // only direct children, so an element nested inside a trigger is parsed as
                        // a trigger too.
                        NodeList children = ((Element)node).getElementsByTagName("*");
                        if (children != null && children.getLength() > 0) {
                          int childCount = children.getLength();
                          for (int l = 0; l < childCount; l++) {
                            Node child = children.item(l);
                            // Timer triggers get type 4 and read Starttime and Interval as decimal
                            // longs: Starttime="1000" Interval="60" gives startTime 1000 and
                            // interval 60. A missing attribute reads as "" and becomes 0, and a
                            // non-numeric value throws NumberFormatException out of the
                            // constructor.
                            if ("timer".equals(child.getNodeName())) {
                              int triggerType = Trigger.typeOf(child.getNodeName());
                              Trigger trigger = new Trigger(triggerType);
                              Element elem2 = (Element)child;
                              String strVal = elem2.getAttribute("Starttime");
                              if (strVal == null || strVal.isEmpty()) strVal = "0";
                              trigger.startTime = Long.parseLong(strVal);
                              String strInterval = elem2.getAttribute("Interval");
                              if (strInterval == null || strInterval.isEmpty()) strInterval = "0";
                              trigger.interval = Long.parseLong(strInterval);
                              triggers.add(trigger);
                            } else {
                              // Other names go through typeOf, so only postlogin (2) and prelogin
                              // (1) are accepted here; any other name throws RuntimeException and
                              // aborts parsing.
                              int triggerType = Trigger.typeOf(child.getNodeName());
                              Trigger trigger = new Trigger(triggerType);
                              triggers.add(trigger);
                            }
                          }
                        }
                      }
                    }
                  }
                  // This list holds one RuleGroupAction per Condition and becomes the rule's
                  // actions.
                  ArrayList conditions = new ArrayList();
                  rule.actions = conditions;
                  // Only the first Body element of the rule is read; without one, the rule keeps
                  // an empty actions list.
                  nodes = elem.getElementsByTagName("Body");
                  Element body = null;
                  if (nodes != null && nodes.getLength() > 0) {
                    node = nodes.item(0);
                    if (node != null && node instanceof Element) {
                      body = (Element)node;
                    }
                  }
                  if (body != null) {
                    // Condition elements are matched at any depth under Body, and each produces
                    // its own group.
                    NodeList conds = body.getElementsByTagName("Condition");
                    if (conds != null && conds.getLength() > 0) {
                      int conditionCount = conds.getLength();
                      for (int l = 0; l < conditionCount; l++) {
                        node = conds.item(l);
                        if (node != null && node instanceof Element) {
                          Element condElem = (Element)node;
                          RuleGroupAction condGroup = new RuleGroupAction();
                          // A fresh check object is attached even when the Condition has no Eval;
                          // in that case it keeps whatever state its constructor gave it.
                          AppHelper condCheck = new AppHelper(11, false);
                          condGroup.condition = condCheck;
                          NodeList exprs = condElem.getElementsByTagName("Eval");
                          if (exprs != null && exprs.getLength() > 0) {
                            node = exprs.item(0);
                            if (node != null && node instanceof Element) {
                              NodeList exprChildren = ((Element)node).getElementsByTagName("*");
                              if (exprChildren != null && exprChildren.getLength() > 0) {
                                // Only the first descendant element of the first Eval decides the
                                // check. For param or appinstalled, its text content goes to
                                // setPackageList, and its tag name is stored in first whatever
                                // that name is.
                                String exprName = exprChildren.item(0).getNodeName();
                                if ("param".equals(exprName)) {
                                  condCheck.setPackageList(exprChildren.item(0).getTextContent());
                                } else if ("appinstalled".equals(exprName)) {
                                  condCheck.setPackageList(exprChildren.item(0).getTextContent());
                                }
                                condCheck.first = exprChildren.item(0).getNodeName();
                              }
                            }
                          }
                          ArrayList thenActions = new ArrayList();
                          condGroup.groups = thenActions;
                          // Each Case becomes an ActionSequence, added in the order of the Case
                          // elements; Cases at any depth under the Condition are included.
                          exprs = condElem.getElementsByTagName("Case");
                          if (exprs != null && exprs.getLength() > 0) {
                            int caseCount = exprs.getLength();
                            for (int m = 0; m < caseCount; m++) {
                              node = exprs.item(m);
                              if (node != null && node instanceof Element) {
                                Element thenElem = (Element)node;
                                ActionSequence grp = new ActionSequence();
                                String val = thenElem.getAttribute("Value");
                                if (val == null) val = "";
                                grp.name = val;
                                val = thenElem.getAttribute("Default");
                                // Boolean.valueOf yields true only for "true" in any letter case,
                                // so Default="TRUE" sets negated, while a missing attribute ("")
                                // or "yes" leaves it false.
                                grp.negated = (val == null)? false : Boolean.valueOf(val).booleanValue();
                                ArrayList actions = new ArrayList();
                                grp.actions = actions;
                                // Every descendant element of the Case, at any depth, is treated
                                // as an action in document order, so an element nested inside an
                                // action is looked up as an action too.
                                NodeList actionNodes = thenElem.getElementsByTagName("*");
                                int actionCount = actionNodes.getLength();
                                for (int actionIndex = 0; actionIndex < actionCount; actionIndex++) {
                                  node = actionNodes.item(actionIndex);
                                  if (node != null && node instanceof Element) {
                                    Element actionElem = (Element)node;
                                    String actionName = actionElem.getNodeName();
                                    // The tag name is mapped to an integer code through
                                    // ActionRegistry.actionCodes, and the switch turns that code
                                    // into an action object; codes other than 1 to 9 reach the
                                    // default branch.
                                    int code = ((Integer)ActionRegistry.actionCodes.get(actionName)).intValue();
                                    Object action = null;
                                    LogOrParamAction logAction;
                                    switch (code) {
                                      // Codes 1 and 6 share LogOrParamAction and are told apart by
                                      // the constructor argument 0 or 1. Here the element text is
                                      // the message and Priority is the level.
                                      case 1: {
                                        String msg = actionElem.getTextContent();
                                        String level = actionElem.getAttribute("Priority");
                                        logAction = new LogOrParamAction(0);
                                        logAction.message = msg;
                                        logAction.level = level;
                                        action = logAction;
                                        break;
                                      }
                                      case 2: {
                                        // Codes 2 and 7 both build ResultAction and differ only in
                                        // the constructor argument: 1 here, 0 for code 7.
                                        ResultAction result = new ResultAction(1);
                                        action = result;
                                        break;
                                      }
                                      case 3: {
                                        String msg = actionElem.getTextContent();
                                        AlertAction alert = new AlertAction();
                                        alert.waiting = false;
                                        alert.message = msg;
                                        action = alert;
                                        break;
                                      }
                                      case 4: {
                                        String yesOption = actionElem.getAttribute("Option1");
                                        String noOption = actionElem.getAttribute("Option2");
                                        String title = actionElem.getAttribute("LogTxt");
                                        String paramName = actionElem.getAttribute("Param");
                                        String message = actionElem.getTextContent();
                                        PromptUserAction userDecision = new PromptUserAction();
                                        userDecision.responded = false;
                                        userDecision.yesValue = yesOption;
                                        userDecision.noValue = noOption;
                                        userDecision.label = title;
                                        userDecision.paramName = paramName;
                                        userDecision.message = message;
                                        action = userDecision;
                                        break;
                                      }
                                      case 5: {
                                        // Unlike code 4, here the element text becomes paramName
                                        // and the Param attribute becomes the default value, while
                                        // LogTxt goes to message instead of a label.
                                        String label = actionElem.getAttribute("Label");
                                        String title = actionElem.getAttribute("LogTxt");
                                        String defValue = actionElem.getAttribute("Param");
                                        String paramName = actionElem.getTextContent();
                                        UserInputAction userInput = new UserInputAction();
                                        userInput.responded = false;
                                        userInput.title = label;
                                        userInput.message = title;
                                        userInput.defaultValue = defValue;
                                        userInput.paramName = paramName;
                                        action = userInput;
                                        break;
                                      }
                                      case 6: {
                                        String paramName = actionElem.getAttribute("Name");
                                        String paramValue = actionElem.getTextContent();
                                        // Code 6 puts the Name attribute in message and the
                                        // element text in level. For example, Name="mode" with
                                        // text fast gives message "mode" and level "fast".
                                        logAction = new LogOrParamAction(1);
                                        logAction.message = paramName;
                                        logAction.level = paramValue;
                                        action = logAction;
                                        break;
                                      }
                                      case 7: {
                                        ResultAction result2 = new ResultAction(0);
                                        action = result2;
                                        break;
                                      }
                                      case 8: {
                                        String eventName = actionElem.getTextContent();
                                        // Code 8 keeps the whole element text as a String payload,
                                        // whereas code 9 stores a list, so payload's runtime type
                                        // depends on which kind was built.
                                        RuleDispatchAction dispatch = new RuleDispatchAction(1);
                                        dispatch.payload = eventName;
                                        action = dispatch;
                                        break;
                                      }
                                      case 9: {
                                        String propsStr = actionElem.getTextContent();
                                        RuleDispatchAction dispatch2 = new RuleDispatchAction(0);
                                        dispatch2.payload = new ArrayList();
                                        // StringTokenizer drops empty tokens and does not trim:
                                        // "a,,b" gives [a, b], "a, b" gives [a, " b"], and empty
                                        // text gives an empty list.
                                        StringTokenizer tokenizer = new StringTokenizer(propsStr, ",");
                                        while (tokenizer.hasMoreTokens()) {
                                          ((ArrayList)dispatch2.payload).add(tokenizer.nextToken());
                                        }
                                        action = dispatch2;
                                        break;
                                      }
                                      default:
                                        // An unrecognized code aborts the whole constructor, so no
                                        // RuleDocument is built from input containing it.
                                        throw new IllegalArgumentException("the action is not found");
                                    }
                                    actions.add(action);
                                  }
                                }
                                thenActions.add(grp);
                              }
                            }
                          }
                          conditions.add(condGroup);
                        }
                      }
                    }
                  }
                  // Each Rule element is added even when it has no triggers or no Body.
                  this.rules.add(rule);
                }
            }
        }
    }

    /**
     * Every rule sees the same ctx, sm and context, and its mask is ORed into result.
     */
    @Override
    public final int evaluate(RuleContext ctx, StorageManager sm, Context context) {
        int result = 0;
        int i = 0;
        ArrayList arrayList = this.rules;
        int count = arrayList.size();
        while (i < count) {
            result |= ((RuleSet)arrayList.get(i++)).evaluate(ctx, sm, context);
            // bit 2 without bit 1 stops here; bit 1 is cleared before the next rule
            if ((result & 1) != 0 || (result & 2) != 0) {
                // Example: masks 1, 0, 2, 0 give 1 cleared to 0, then 0, then 2 and stop, so the
                // fourth rule never runs and 2 is returned. A mask of 3 is cleared to 2 and the
                // loop continues, but because 2 stays in result, the next rule ends the loop
                // unless it sets 1 again.
                if ((result & 1) == 0) break;
                // -2 has every bit set except the lowest, so this clears only the value 1 and
                // keeps 2 and any higher bits.
                result &= -2;
            }
        }
        // Higher bits from any rule that ran are returned untouched; with no rules the result is
        // 0.
        return result;
    }
}
