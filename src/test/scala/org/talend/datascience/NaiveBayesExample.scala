/*
 * Runs the whole flow on a local Spark context: a dictionary and six rows with the label column
 * last, training, computePiTheta, encoding and prediction of two records, and export of the model
 * as PMML marshalled to a string.
 */
package org.talend.datascience

import java.io.StringWriter
import javax.xml.transform.stream.StreamResult

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecords
import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{DoubleType, StringType, StructField, StructType}
import org.apache.spark.{SparkConf, SparkContext}
import org.jpmml.model.JAXBUtil
import org.talend.datascience.mllib.pmml.exports.PMMLModelExportFactory
import org.talend.datascience.preprocess.Encoding
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

/**
 * Trains a model on a few rows, predicts two records and prints the model as PMML.
 */
object NaiveBayesExample {

  def main(args: Array[String]): Unit = {
    val sc = new SparkContext(new SparkConf().setMaster("local").setAppName("NaiveBayesExample")
      .set("spark.driver.host", "127.0.0.1"))
    try {
      val featuresSchema = StructType(Seq(StructField("weather", StringType), StructField("temperature", DoubleType)))
      // The label column goes last here, whereas the test fixture puts it first.
      val schema = StructType(featuresSchema :+ StructField("play", StringType))
      val dictionary: Array[(String, DataMiningType, Array[String])] = Array(
        ("weather", new Categorical, Array("sunny", "rainy")),
        ("temperature", new Continuous, Array("10", "25")),
        ("play", new Categorical, Array("yes", "no")))
      val rows = sc.parallelize(Seq(
        Row("sunny", 20.0, "yes"), Row("sunny", 15.0, "yes"), Row("rainy", 18.0, "yes"),
        Row("rainy", 5.0, "no"), Row("sunny", 30.0, "no"), Row("rainy", 8.0, "no")))

      val model = NaiveBayesRegularRecords.train(rows, schema, dictionary)
      // Pi and theta are computed once after training, before any prediction.
      model.computePiTheta()
      for (record <- Seq(Seq("sunny", 17.0), Seq("rainy", 4.0))) {
        // Encoding with featuresSchema, which lacks play, yields only the weather and temperature
        // segments; (sunny, 17.0) gives 1,0,0,1,0 since 17 is at least 10 but below 25.
        val vector = Vectors.dense(Encoding.oneHot(featuresSchema, dictionary, record).flatten)
        println(record.mkString(", ") + " -> " + model.predictAsString(vector))
      }

      val out = new StringWriter
      // The export's pmml document is written as XML into the writer, which is then printed.
      JAXBUtil.marshalPMML(PMMLModelExportFactory.createPMMLModelExport(model, "play or not").pmml, new StreamResult(out))
      println(out)
    } finally sc.stop()
  }
}
