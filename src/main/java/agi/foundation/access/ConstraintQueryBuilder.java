package agi.foundation.access;

import agi.foundation.compatibility.ArgumentNullException;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the threshold functions of an access constraint.
 */
public class ConstraintQueryBuilder
{
    final List<AccessConstraintEvaluator> m_constraintFunctions = new ArrayList<AccessConstraintEvaluator>();

    /**
     * Initializes an empty builder.
     */
    public ConstraintQueryBuilder()
    {
    }

    /**
     * Registers one threshold function of the constraint.
     *
     * @param constraintFunction A function that is positive where the constraint is satisfied.
     */
    public void addConstraintFunction(AccessConstraintEvaluator constraintFunction)
    {
        if (constraintFunction == null)
        {
            throw new ArgumentNullException("constraintFunction");
        }
        m_constraintFunctions.add(constraintFunction);
    }
}
