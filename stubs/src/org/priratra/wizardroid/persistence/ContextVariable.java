// Stand-in for WizarDroid's ContextVariable, written from the callers (WikiWizardFragment and its
// wizard steps), not from the library's source.
package org.priratra.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a wizard host or step whose value the wizard copies, by field name, between
 * the host and its steps.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
