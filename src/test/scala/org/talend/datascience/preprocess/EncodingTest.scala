/*
 * Checks one-hot encoding against a dictionary out of schema order, with a value-free column and a
 * label entry absent from the schema.
 */
package org.talend.datascience.preprocess

import org.apache.spark.sql.types.{DoubleType, StringType, StructField, StructType}
import org.junit.Assert.assertEquals
import org.junit.Test
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

class EncodingTest {

  private val schema = StructType(Seq(
    StructField("color", StringType), StructField("size", DoubleType), StructField("id", StringType)))

  // Not in schema order; the label entry is no field of the schema.
  private val dictionary: Array[(String, DataMiningType, Array[String])] = Array(
    ("size", new Continuous, Array("1", "5")),
    ("color", new Categorical, Array("red", "blue")),
    ("id", new Categorical, Array[String]()),
    ("label", new Categorical, Array("yes", "no")))

  private def encode(color: Any, size: Any) = Encoding.oneHot(schema, dictionary, Seq(color, size, "x")).toList

  @Test def oneHotSegmentsFollowDictionaryOrderAndBins(): Unit = {
    // 0.5 lies below boundary 1, so size takes bin 0; blue is the second color; id has no values
    // and gives an empty segment.
    assertEquals(List(List(1.0, 0.0, 0.0), List(0.0, 1.0), Nil), encode("blue", 0.5))
    assertEquals(List(List(0.0, 1.0, 0.0), List(1.0, 0.0), Nil), encode("red", 1.0))
    // 5.0 meets both boundaries and lands in the last bin, while unlisted green leaves color all
    // zero.
    assertEquals(List(List(0.0, 0.0, 1.0), List(0.0, 0.0), Nil), encode("green", 5.0))
    assertEquals(List(List(0.0, 0.0, 0.0), List(0.0, 0.0), Nil), encode(null, Double.NaN))
    assertEquals(List(0.0, 0.0, 0.0), encode("red", null).head)
  }
}
