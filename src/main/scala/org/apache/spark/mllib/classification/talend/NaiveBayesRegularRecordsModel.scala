package org.apache.spark.mllib.classification.talend

import org.apache.spark.mllib.linalg.Vector
import org.apache.spark.rdd.RDD
import org.talend.datascience.types.DataMiningType

/**
 * value holds one (label, count, summed segments) tuple per label, as produced by
 * NaiveBayesRegularRecords.run.
 */
class NaiveBayesRegularRecordsModel(
                                     val dictionary: Array[(String, DataMiningType, Array[String])],
                                     val value: Array[(String, Long, Array[List[Double]])]
                                   ) extends Serializable {

  // Variables to store count/theta from training
  val naiveBayesPrediction = NaiveBayesPrediction.createNaiveBayesPrediction()

  // Method to calculate pi/theta from count/sigma
  def computePiTheta(): Unit = {
    // The per-label counts and sums are handed to naiveBayesPrediction, which both predictAsString
    // overloads use.
    this.naiveBayesPrediction.train(value)
  }

  /**
    * Predict values for the given data set using the model trained.
    *
    */
  def predictAsString(testData: RDD[Vector]): RDD[String] = {
    naiveBayesPrediction.predictAsString(testData)
  }

  /**
    * Predict values for the given data set using the model trained.
    *
    */
  def predictAsString(testData: Vector): String = {
    naiveBayesPrediction.predictAsString(testData)
  }
}
