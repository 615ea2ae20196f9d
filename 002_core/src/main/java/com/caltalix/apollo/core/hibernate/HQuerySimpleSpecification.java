/*
 * Turns one search criterion (a key naming an entity attribute, an operation string and a value)
 * into a JPA Criteria predicate that Spring Data JPA can apply to a repository query. Each call to
 * toPredicate first matches the operation. For comparison operators it then checks the attribute's
 * Java type and converts the value to that type through its string form before calling the
 * matching CriteriaBuilder method. The criterion is held from construction and read on every call.
 * The null-check, IN and NOT IN operations skip the type check entirely.
 */
package com.caltalix.apollo.core.hibernate;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * The class is generic over the root entity type T, but the criterion itself is untyped, so
 * agreement between the value and the attribute is only tested while the predicate is being built.
 */
public class HQuerySimpleSpecification<T> implements Specification<T> {

    /**
     * Specification is Serializable, so the class declares a fixed stream identifier for its
     * serialized form.
     */
    private static final long serialVersionUID = -4246987664275914744L;

    /**
     * Supplies the key, operation and value. It is set only by the constructor and never
     * null-checked, so a null criterion fails with a NullPointerException at the first
     * getOperation call in toPredicate.
     */
    private HQuerySimpleCriteria queryCriteria;

    /**
     * Keeps the given reference as it is. Key, operation and value are not checked until
     * toPredicate runs.
     */
    public HQuerySimpleSpecification(HQuerySimpleCriteria queryCriteria) {
        this.queryCriteria = queryCriteria;
    }

    // Unsupported operation/type combinations (including Date) yield null
    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        // Operations are compared with equalsIgnoreCase, so "like" or "IsNull" match as well as
        // the upper-case forms. A null operation throws here.
        if (queryCriteria.getOperation().equalsIgnoreCase("=")) {
            // The dispatch compares getJavaType() by identity against wrapper classes, so only
            // attributes whose reported type is exactly String, Integer, Long, Float or Double are
            // handled. root.get throws IllegalArgumentException when the key names no attribute of
            // the entity.
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                // as(String.class) gives the path the static type the builder method expects. The
                // value is compared by its toString form, so a value of any class can target a
                // String attribute.
                return criteriaBuilder.equal(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                // The value is parsed from its string form: a value of 42 or "42" gives Integer
                // 42, while "4.2" or "abc" throws NumberFormatException instead of returning a
                // predicate. A null value throws NullPointerException at toString.
                return criteriaBuilder.equal(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.equal(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.equal(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.equal(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase("LIKE")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                // The pattern wraps the value in % wildcards for a substring match, so "smith"
                // becomes "%smith%". Any % or _ inside the value is not escaped and also acts as a
                // wildcard.
                return criteriaBuilder.like(root.get(queryCriteria.getKey()).as(String.class), String.format("%%%s%%", queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase(">")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                // String attributes compare as text rather than as numbers, so under ordinary
                // character ordering "10" sorts before "9".
                return criteriaBuilder.greaterThan(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                return criteriaBuilder.greaterThan(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.greaterThan(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.greaterThan(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.greaterThan(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase("<")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                return criteriaBuilder.lessThan(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                return criteriaBuilder.lessThan(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.lessThan(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.lessThan(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.lessThan(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase(">=")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                return criteriaBuilder.greaterThanOrEqualTo(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                // Numbers use ge while the String branch above uses greaterThanOrEqualTo, because
                // ge accepts only Number-typed expressions and String is not a Number. The "<="
                // branch splits the same way between lessThanOrEqualTo and le.
                return criteriaBuilder.ge(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.ge(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.ge(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.ge(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase("<=")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                return criteriaBuilder.lessThanOrEqualTo(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                return criteriaBuilder.le(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.le(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.le(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.le(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase("<>")) {
            if (root.get(queryCriteria.getKey()).getJavaType() == String.class) {
                return criteriaBuilder.notEqual(root.get(queryCriteria.getKey()).as(String.class), queryCriteria.getValue().toString());
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Integer.class) {
                return criteriaBuilder.notEqual(root.get(queryCriteria.getKey()).as(Integer.class), new Integer(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Long.class) {
                return criteriaBuilder.notEqual(root.get(queryCriteria.getKey()).as(Long.class), new Long(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Float.class) {
                return criteriaBuilder.notEqual(root.get(queryCriteria.getKey()).as(Float.class), new Float(queryCriteria.getValue().toString()));
            } else if (root.get(queryCriteria.getKey()).getJavaType() == Double.class) {
                return criteriaBuilder.notEqual(root.get(queryCriteria.getKey()).as(Double.class), new Double(queryCriteria.getValue().toString()));
            }
        } else if (queryCriteria.getOperation().equalsIgnoreCase("ISNULL")) {
            // The null checks need no type dispatch and ignore the value entirely, so the value
            // may be null for these two operations.
            return criteriaBuilder.isNull(root.get(queryCriteria.getKey()));
        } else if (queryCriteria.getOperation().equalsIgnoreCase("ISNOTNULL")) {
            return criteriaBuilder.isNotNull(root.get(queryCriteria.getKey()));
        } else if (queryCriteria.getOperation().equalsIgnoreCase("NOTIN")) {
            // The value must be a Collection or the cast throws ClassCastException. The IN test is
            // built first and then negated with not().
            return criteriaBuilder.not(root.get(queryCriteria.getKey()).in((Collection<?>) queryCriteria.getValue()));
        } else if (queryCriteria.getOperation().equalsIgnoreCase("IN")) {
            // Members of the collection are passed as they are, without the string conversion the
            // comparison branches apply, so their types must already match the attribute.
            return root.get(queryCriteria.getKey()).in((Collection<?>) queryCriteria.getValue());
        }

        // This line is also reached when the operation matches none of the listed strings, not
        // only when the attribute type has no branch.
        return null;
    }

}
