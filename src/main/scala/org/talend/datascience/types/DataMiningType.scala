package org.talend.datascience.types

/**
 * The kind of a dictionary column: (column name, DataMiningType, values).
 */
trait DataMiningType extends Serializable

class Categorical extends DataMiningType

class Continuous extends DataMiningType
