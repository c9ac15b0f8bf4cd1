package agi.foundation.communications.signalpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IParameterizedEvaluator1;

import javax.annotation.Nonnull;

/**
 * Represents a model of atmosphere based on the ITU_R P.838 recommendation.
 */
public abstract class ItuRP838AtmosphericModel extends DefinitionalObject {
    /**
     * Initializes a new instance of the {@link ItuRP838AtmosphericModel} class.
     */
    protected ItuRP838AtmosphericModel() {
        // Every newly built model checks the communications license. The copy constructor skips
        // this, because its source already went through this constructor.
        ComponentLibrary.getCommunications().validateLicense();
    }

    /**
     * Initializes a new instance of the {@link ItuRP838AtmosphericModel} class.
     * <p>
     * This constructor is protected instead of public to ensure that only a type may expose
     * copy construction if it customized to also copy all fields of this class.
     *
     * @param original The model being copied.
     * @param context The context that manages copying of references, and ensures
     * that shared objects are only copied once.
     */
    protected ItuRP838AtmosphericModel(@Nonnull ItuRP838AtmosphericModel original, @Nonnull CopyContext context) {
        // Copies base definitional state through the context, so objects shared by several copied
        // models are copied only once.
        super(original, context);
    }

    /**
     * The result is true if the objects have the same current definition and are of the same
     * type; otherwise, false.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // Any object that is not a P.838 model, including null, yields false before the typed
        // overload is reached. That overload therefore only ever sees this base type.
        ItuRP838AtmosphericModel castTarget = (other instanceof ItuRP838AtmosphericModel) ? (ItuRP838AtmosphericModel) other : null;
        return castTarget != null && checkForSameDefinition(castTarget);
    }

    /**
     * Subclasses must override this to check the current definition values (non-event
     * properties). If the type of objectToCompare is not correct, this method must return
     * false.
     *
     * @param objectToCompare The object with which to compare.
     * @return The result is true if the objects have the same current definition and are of the same
     * type; otherwise, false.
     */
    protected abstract boolean checkForSameDefinition(ItuRP838AtmosphericModel objectToCompare);

    /**
     * Computes a hash code based on the current definition. Objects that are equal must
     * have the same hash code, objects that are not equal should have different hash codes
     * when possible.
     *
     * @return A 32-bit signed hash code of the current definition.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a class-specific constant into the base hash; the P.840 model uses a different
        // constant. Subclasses that add definition fields should combine them with this result.
        return HashCode.combine(78387325, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Creates and returns an evaluator for this model.
     *
     * @param link The communications link for which evaluation is occurring.
     * @return A newly-created evaluator.
     */
    @Nonnull
    public final IParameterizedEvaluator1<Cartographic, Double> getEvaluator(@Nonnull final IServiceProvider link) {
        // The callback passes the group it receives, together with the captured link, to the
        // abstract overload. Subclasses implement only that overload.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<IParameterizedEvaluator1<Cartographic, Double>>() {
            @Override
            public IParameterizedEvaluator1<Cartographic, Double> invoke(EvaluatorGroup group) {
                return ItuRP838AtmosphericModel.this.getEvaluator(group, link);
            }
        });
    }

    /**
     * Creates and returns an evaluator reference for this model. References returned by
     * multiple calls to this method with the same original evaluator group and equal
     * evaluators should be equal.
     *
     * @param group The original evaluator group to use to access evaluator objects.
     * @param link The communications link for which evaluation is occurring.
     * @return A newly-created evaluator reference.
     */
    @Nonnull
    public abstract IParameterizedEvaluator1<Cartographic, Double> getEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link);
}
