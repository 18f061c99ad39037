/*
 * Shared test data and helpers: a label-first schema, a dictionary with the label entry last, five
 * rows, a runner that lends a local SparkContext to a body, and training on those rows.
 */
package org.talend.datascience

import org.apache.spark.mllib.classification.talend.{NaiveBayesRegularRecords, NaiveBayesRegularRecordsModel}
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{DoubleType, StringType, StructField, StructType}
import org.apache.spark.{SparkConf, SparkContext}
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

/**
 * Rows with the label first, a categorical and a continuous feature, and their dictionary.
 */
object Fixture {
  val schema = StructType(Seq(
    StructField("label", StringType), StructField("color", StringType), StructField("size", DoubleType)))

  /**
   * Size boundaries 1 and 5 give three bins, so each fixture row encodes to 2 + 3 features.
   */
  val dictionary: Array[(String, DataMiningType, Array[String])] = Array(
    ("color", new Categorical, Array("red", "blue")),
    ("size", new Continuous, Array("1", "5")),
    ("label", new Categorical, Array("yes", "no")))

  val rows = Seq(
    Row("yes", "red", 0.5), Row("yes", "red", 2.0),
    Row("no", "blue", 7.0), Row("no", "blue", 5.0), Row("no", "red", 6.0))

  def withSpark[T](body: SparkContext => T): T = {
    val sc = new SparkContext(new SparkConf().setMaster("local").setAppName("test").set("spark.ui.enabled", "false"))
    // The context is stopped even when the body throws, so each test starts with a fresh one.
    try body(sc) finally sc.stop()
  }

  def train(sc: SparkContext): NaiveBayesRegularRecordsModel =
    NaiveBayesRegularRecords.train(sc.parallelize(rows), schema, dictionary)
}
