/*
 * A marker for actions placed in an ActionSequence; it adds nothing to Evaluator.
 */
package app.rules;

public abstract interface RuleAction
  extends Evaluator
{}
