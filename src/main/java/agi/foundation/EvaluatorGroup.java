package agi.foundation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * A group of evaluators: an equal request for an evaluator returns the one already made in the group.
 */
public class EvaluatorGroup
{
    /**
     * Initializes an empty group.
     */
    public EvaluatorGroup()
    {
    }

    /**
     * Returns the evaluator already made for an equal request, else {@code callback.invoke(this)}.
     *
     * @param callback The callback that creates the evaluator.
     * @return The evaluator.
     */
    public <TEvaluator extends IEvaluator> TEvaluator createEvaluator(@Nonnull final EvaluatorGroup.Callback0<TEvaluator> callback)
    {
        return getOrCreate(new Key(callback.m_targetObject, callback.m_methodName, callback.m_methodParameterClasses, new Object[0]), () -> callback.invoke(this));
    }

    /**
     * Returns the evaluator already made for an equal request, else {@code callback.invoke(this, parameter1)}.
     *
     * @param callback The callback that creates the evaluator.
     * @param parameter1 The first parameter of the callback.
     * @return The evaluator.
     */
    public <TEvaluator extends IEvaluator, TParameter1> TEvaluator createEvaluator(@Nonnull final EvaluatorGroup.Callback1<TEvaluator, TParameter1> callback,
                                                                                  final TParameter1 parameter1)
    {
        return getOrCreate(new Key(callback.m_targetObject, callback.m_methodName, callback.m_methodParameterClasses, new Object[] { parameter1 }),
                           () -> callback.invoke(this, parameter1));
    }

    /**
     * Returns the evaluator already made for an equal request, else {@code callback.invoke(this, parameter1, parameter2)}.
     *
     * @param callback The callback that creates the evaluator.
     * @param parameter1 The first parameter of the callback.
     * @param parameter2 The second parameter of the callback.
     * @return The evaluator.
     */
    public <TEvaluator extends IEvaluator, TParameter1, TParameter2> TEvaluator createEvaluator(@Nonnull final EvaluatorGroup.Callback2<TEvaluator, TParameter1, TParameter2> callback,
                                                                                               final TParameter1 parameter1, final TParameter2 parameter2)
    {
        return getOrCreate(new Key(callback.m_targetObject, callback.m_methodName, callback.m_methodParameterClasses, new Object[] { parameter1, parameter2 }),
                           () -> callback.invoke(this, parameter1, parameter2));
    }

    /**
     * Returns the evaluator already made for an equal request, else
     * {@code callback.invoke(this, parameter1, parameter2, parameter3, parameter4)}.
     *
     * @param callback The callback that creates the evaluator.
     * @param parameter1 The first parameter of the callback.
     * @param parameter2 The second parameter of the callback.
     * @param parameter3 The third parameter of the callback.
     * @param parameter4 The fourth parameter of the callback.
     * @return The evaluator.
     */
    public <TEvaluator extends IEvaluator, TParameter1, TParameter2, TParameter3, TParameter4> TEvaluator createEvaluator(
            @Nonnull final EvaluatorGroup.Callback4<TEvaluator, TParameter1, TParameter2, TParameter3, TParameter4> callback,
            final TParameter1 parameter1, final TParameter2 parameter2, final TParameter3 parameter3, final TParameter4 parameter4)
    {
        return getOrCreate(new Key(callback.m_targetObject, callback.m_methodName, callback.m_methodParameterClasses,
                                   new Object[] { parameter1, parameter2, parameter3, parameter4 }),
                           () -> callback.invoke(this, parameter1, parameter2, parameter3, parameter4));
    }

    /**
     * Runs the callback on a fresh group and returns the evaluator it makes.
     *
     * @param callback The callback that creates the evaluator.
     * @return The evaluator.
     */
    public static <TEvaluator extends IEvaluator> TEvaluator getOptimized(@Nonnull EvaluatorGroup.Callback0<TEvaluator> callback)
    {
        return callback.invoke(new EvaluatorGroup());
    }

    /**
     * Wraps an evaluator so that the value of {@code parameter1} is given at evaluation time.
     *
     * @param evaluatorToParameterize The evaluator that reads the parameter.
     * @param parameter1 The parameter whose value is supplied.
     * @param parameterAction What to do when the evaluator does not use the parameter (not checked).
     * @return An evaluator of (date, parameter value).
     */
    public <TParameter1, TResult> ParameterizedEvaluator1<TParameter1, TResult> parameterize(@Nonnull Evaluator<TResult> evaluatorToParameterize,
                                                                                            @Nonnull IEvaluatorParameter<TParameter1> parameter1,
                                                                                            ParameterAction parameterAction)
    {
        return new ParameterizedEvaluator<TParameter1, TResult>(this, evaluatorToParameterize, parameter1);
    }

    @SuppressWarnings("unchecked")
    private <TEvaluator> TEvaluator getOrCreate(Key key, Supplier<TEvaluator> factory)
    {
        if (m_evaluators.containsKey(key))
        {
            return (TEvaluator) m_evaluators.get(key);
        }
        TEvaluator evaluator = factory.get();
        m_evaluators.put(key, evaluator);
        return evaluator;
    }

    private final Map<Key, Object> m_evaluators = new HashMap<>();

    /** A request: the target by identity, the method name, the parameter classes and the parameter values. */
    private static final class Key
    {
        Key(Object targetObject, String methodName, Class<?>[] methodParameterClasses, Object[] parameters)
        {
            m_targetObject = targetObject;
            m_methodName = methodName;
            m_methodParameterClasses = methodParameterClasses;
            m_parameters = parameters;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Key))
            {
                return false;
            }
            Key other = (Key) obj;
            return m_targetObject == other.m_targetObject && Objects.equals(m_methodName, other.m_methodName)
                    && Arrays.equals(m_methodParameterClasses, other.m_methodParameterClasses) && Arrays.equals(m_parameters, other.m_parameters);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(System.identityHashCode(m_targetObject), m_methodName, Arrays.hashCode(m_methodParameterClasses), Arrays.hashCode(m_parameters));
        }

        private final Object m_targetObject;
        private final String m_methodName;
        private final Class<?>[] m_methodParameterClasses;
        private final Object[] m_parameters;
    }

    /** The evaluator returned by {@link #parameterize}: sets the parameter, then evaluates the wrapped evaluator. */
    private static final class ParameterizedEvaluator<TParameter1, TResult> extends ParameterizedEvaluator1<TParameter1, TResult>
    {
        ParameterizedEvaluator(EvaluatorGroup group, Evaluator<TResult> evaluator, IEvaluatorParameter<TParameter1> parameter)
        {
            super(group);
            m_evaluator = evaluator;
            m_parameter = parameter;
        }

        private ParameterizedEvaluator(ParameterizedEvaluator<TParameter1, TResult> existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_evaluator = context.updateReference(existingInstance.m_evaluator);
            m_parameter = existingInstance.m_parameter;
        }

        @Override
        public TResult evaluate(@Nonnull JulianDate date, TParameter1 parameter1)
        {
            m_parameter.setValue(parameter1);
            return m_evaluator.evaluate(date);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return m_evaluator.getAvailabilityIntervals(consideredIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_evaluator.isAvailable(date);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_evaluator.getIsThreadSafe();
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_evaluator = context.updateReference(m_evaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ParameterizedEvaluator<TParameter1, TResult>(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                m_evaluator.close();
            }
        }

        private Evaluator<TResult> m_evaluator;
        private final IEvaluatorParameter<TParameter1> m_parameter;
    }

    /**
     * Creates an evaluator without parameters.
     *
     * @param <TEvaluator> The type of the evaluator.
     */
    public abstract static class Callback0<TEvaluator>
    {
        /**
         * Initializes a callback identified by itself.
         */
        public Callback0()
        {
            m_targetObject = this;
            m_methodName = null;
            m_methodParameterClasses = new Class<?>[0];
        }

        /**
         * Initializes a callback identified by the method it stands for.
         *
         * @param targetObject The object the method is called on (a {@code Class} for a static method).
         * @param methodName The name of the method.
         * @param methodParameterClasses The parameter classes of the method.
         */
        public Callback0(Object targetObject, String methodName, Class<?>... methodParameterClasses)
        {
            m_targetObject = targetObject;
            m_methodName = methodName;
            m_methodParameterClasses = methodParameterClasses;
        }

        /**
         * Creates the evaluator.
         *
         * @param group The group in which to create it.
         * @return The evaluator.
         */
        public abstract TEvaluator invoke(EvaluatorGroup group);

        private final Object m_targetObject;
        private final String m_methodName;
        private final Class<?>[] m_methodParameterClasses;
    }

    /**
     * Creates an evaluator from one parameter.
     *
     * @param <TEvaluator> The type of the evaluator.
     * @param <TParameter1> The type of the first parameter.
     */
    public abstract static class Callback1<TEvaluator, TParameter1>
    {
        /**
         * Initializes a callback identified by the method it stands for.
         *
         * @param targetObject The object the method is called on (a {@code Class} for a static method).
         * @param methodName The name of the method.
         * @param methodParameterClasses The parameter classes of the method.
         */
        public Callback1(Object targetObject, String methodName, Class<?>... methodParameterClasses)
        {
            m_targetObject = targetObject;
            m_methodName = methodName;
            m_methodParameterClasses = methodParameterClasses;
        }

        /**
         * Creates the evaluator.
         *
         * @param group The group in which to create it.
         * @param parameter1 The first parameter.
         * @return The evaluator.
         */
        public abstract TEvaluator invoke(EvaluatorGroup group, TParameter1 parameter1);

        private final Object m_targetObject;
        private final String m_methodName;
        private final Class<?>[] m_methodParameterClasses;
    }

    /**
     * Creates an evaluator from two parameters.
     *
     * @param <TEvaluator> The type of the evaluator.
     * @param <TParameter1> The type of the first parameter.
     * @param <TParameter2> The type of the second parameter.
     */
    public abstract static class Callback2<TEvaluator, TParameter1, TParameter2>
    {
        /**
         * Initializes a callback identified by the method it stands for.
         *
         * @param targetObject The object the method is called on (a {@code Class} for a static method).
         * @param methodName The name of the method.
         * @param methodParameterClasses The parameter classes of the method.
         */
        public Callback2(Object targetObject, String methodName, Class<?>... methodParameterClasses)
        {
            m_targetObject = targetObject;
            m_methodName = methodName;
            m_methodParameterClasses = methodParameterClasses;
        }

        /**
         * Creates the evaluator.
         *
         * @param group The group in which to create it.
         * @param parameter1 The first parameter.
         * @param parameter2 The second parameter.
         * @return The evaluator.
         */
        public abstract TEvaluator invoke(EvaluatorGroup group, TParameter1 parameter1, TParameter2 parameter2);

        private final Object m_targetObject;
        private final String m_methodName;
        private final Class<?>[] m_methodParameterClasses;
    }

    /**
     * Creates an evaluator from four parameters.
     *
     * @param <TEvaluator> The type of the evaluator.
     * @param <TParameter1> The type of the first parameter.
     * @param <TParameter2> The type of the second parameter.
     * @param <TParameter3> The type of the third parameter.
     * @param <TParameter4> The type of the fourth parameter.
     */
    public abstract static class Callback4<TEvaluator, TParameter1, TParameter2, TParameter3, TParameter4>
    {
        /**
         * Initializes a callback identified by the method it stands for.
         *
         * @param targetObject The object the method is called on (a {@code Class} for a static method).
         * @param methodName The name of the method.
         * @param methodParameterClasses The parameter classes of the method.
         */
        public Callback4(Object targetObject, String methodName, Class<?>... methodParameterClasses)
        {
            m_targetObject = targetObject;
            m_methodName = methodName;
            m_methodParameterClasses = methodParameterClasses;
        }

        /**
         * Creates the evaluator.
         *
         * @param group The group in which to create it.
         * @param parameter1 The first parameter.
         * @param parameter2 The second parameter.
         * @param parameter3 The third parameter.
         * @param parameter4 The fourth parameter.
         * @return The evaluator.
         */
        public abstract TEvaluator invoke(EvaluatorGroup group, TParameter1 parameter1, TParameter2 parameter2, TParameter3 parameter3, TParameter4 parameter4);

        private final Object m_targetObject;
        private final String m_methodName;
        private final Class<?>[] m_methodParameterClasses;
    }
}
